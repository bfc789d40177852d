package com.ka1.app.vm

import com.ka1.app.auth.AuthService

// Selects a voice: the callback gets the result (an error message or null); no banner is shown.
internal suspend fun AppViewModel.selectVoiceJob(id: String, done: (String?) -> Unit) {
    // done is never called if selectVoice throws.
    done(AuthService.selectVoice(id))
}
