package com.ka1.app.ui.screens

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.ka1.app.ui.theme.KaPalette
import com.ka1.app.ui.theme.KaType

/**
 * Decoration for the voice name field: shows a placeholder while
 * [newName] is empty, then draws the text field itself.
 */
@Composable
internal fun VoiceCloneNameHint(
    p: KaPalette,
    newName: MutableState<String>,
    inner: @Composable () -> Unit,
) {
    if (newName.value.isEmpty()) {
        Text(
            "如：我的声音、商务女声",
            color = p.textMuted,
            fontSize = KaType.body,
        )
    }
    // Called whether or not the hint shows, so the field stays editable while empty.
    inner()
}
