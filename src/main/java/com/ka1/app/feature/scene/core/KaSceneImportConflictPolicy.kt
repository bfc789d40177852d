package com.ka1.app.feature.scene.core

/** Import conflict policy; [wire] is the serialized value. */
enum class KaSceneImportConflictPolicy(val wire: String) {
    /**
     * Wire strings are serialized, so changing one stops earlier written values from matching.
     */
    KeepBoth("keepBoth"),
    SkipExisting("skipExisting"),
    ReplaceExisting("replaceExisting"),
}
