package com.ka1.app.feature.scene.core

/** The import plan after conflict matching (plain data). */
data class KaSceneImportPlan(
    /** Scenes to be stored. */
    val toInsert: List<KaSceneSession>,
    /** Input IDs that conflict with existing scenes and are skipped. */
    val skipped: List<String>,
    /** Input IDs that conflict with existing scenes and are replaced by the new copy. */
    val replaced: List<String>,
    /** Input IDs rejected for going over the quota. */
    val rejectedForLimit: List<String>,
) {
    /**
     * Skipped or rejected IDs alone keep the plan non-empty, even with nothing to insert.
     */
    val isEmpty: Boolean
        get() = toInsert.isEmpty() && skipped.isEmpty() && replaced.isEmpty() && rejectedForLimit.isEmpty()
}
