/*
 * Renames a voice and passes AuthService's result unchanged to the callback; no banner is shown.
 */
package com.ka1.app.vm

import com.ka1.app.auth.AuthService

internal suspend fun AppViewModel.renameVoiceJob(id: String, name: String, done: (String?) -> Unit) {
    done(AuthService.renameVoice(id, name))
}
