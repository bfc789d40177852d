package com.ka1.app.feature.scene.core

/** 导入冲突策略；[wire] 为序列化值。 */
enum class KaSceneImportConflictPolicy(val wire: String) {
    /**
     * Wire strings are serialized, so changing one stops earlier written values from matching.
     */
    KeepBoth("keepBoth"),
    SkipExisting("skipExisting"),
    ReplaceExisting("replaceExisting"),
}
