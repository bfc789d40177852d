/*
 * Runs AuthService.cloneVoice and hands its nullable result to done.
 */
package com.ka1.app.vm

import com.ka1.app.auth.AuthService

suspend fun cloneVoice(done: (String?) -> Unit, name: String, audioBase64: String, format: String) {
    done.invoke(AuthService.cloneVoice(name, audioBase64, format))
}
