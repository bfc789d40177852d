package com.ka1.app.feature.scene.core

/** 冲突匹配后的导入计划（纯数据）。 */
data class KaSceneImportPlan(
    /** 待落库的场景。 */
    val toInsert: List<KaSceneSession>,
    /** 与既有场景冲突、被 skip 的输入 ID。 */
    val skipped: List<String>,
    /** 与既有场景冲突、被新副本替换的输入 ID。 */
    val replaced: List<String>,
    /** 超出配额被拒绝的输入 ID。 */
    val rejectedForLimit: List<String>,
) {
    /**
     * Skipped or rejected IDs alone keep the plan non-empty, even with nothing to insert.
     */
    val isEmpty: Boolean
        get() = toInsert.isEmpty() && skipped.isEmpty() && replaced.isEmpty() && rejectedForLimit.isEmpty()
}
