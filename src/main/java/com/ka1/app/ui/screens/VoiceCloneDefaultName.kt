package com.ka1.app.ui.screens

import androidx.compose.runtime.MutableState

/**
 * Fills [newName] with the title of the selected [scene] when the user
 * hasn’t typed a name yet.
 */
internal suspend fun setVoiceCloneDefaultName(
    sceneTitles: List<String>,
    newName: MutableState<String>,
    scene: MutableState<Int>,
) {
    if (newName.value.isEmpty()) {
        // Throws IndexOutOfBoundsException unless scene.value is a valid index into sceneTitles.
        newName.value = sceneTitles[scene.value]
    }
}
