package com.ka1.app.vm

import com.ka1.app.auth.AuthService
import com.ka1.app.core.Lang

/**
 * Plays synthesized audio for a translation, falling back to local speech when none is returned.
 */
class AppViewModelPlayTranslation(
    private val text: String,
    private val gen: Int,
    private val viewModel: AppViewModel,
    private val to: Lang,
    private val tag: String,
) {
    suspend fun run() {
        val mp3 = AuthService.synthesizeVoice(text)
        // Synthesis suspends, so a newer speak request or leaving cloud mode discards this audio.
        if (gen == viewModel.speakGen && viewModel._cloudMode.value) {
            if (mp3 != null) viewModel.speaker.playData(mp3) else viewModel.speaker.speak(text, to)
            // Checked again so an older request never overwrites the tag of a newer one.
            if (gen == viewModel.speakGen) viewModel._speakingTag.value = tag
        }
    }
}
