package com.ka1.app.ui.screens

import android.media.MediaPlayer
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState

/** Releases the preview player when the effect is disposed. */
internal class VoiceCloneDisposable(private val previewPlayer: MutableState<MediaPlayer?>) : DisposableEffectResult {
    override fun dispose() {
        // runCatching swallows any failure from release, so dispose never throws; a null player is
        // skipped.
        previewPlayer.value?.let { runCatching { it.release() }
        }
    }
}
