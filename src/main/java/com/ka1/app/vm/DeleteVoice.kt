/*
 * Asks AuthService to delete voice id, passing the result to done.
 */
package com.ka1.app.vm

import com.ka1.app.auth.AuthService

suspend fun deleteVoice(done: (String?) -> Unit, id: String) {
    done.invoke(AuthService.deleteVoice(id))
}
