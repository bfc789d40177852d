// Stands in for Sign in with Google (Credential Manager's Google ID token): no Google account or Play services exist here.
package com.google.android.libraries.identity.googleid

import java.util.Base64
import org.json.JSONObject

/** The chosen Google account's e-mail ([id]) and an ID token addressed to the app's server. */
class GoogleIdTokenCredential(val id: String, val idToken: String) {
    companion object {
        /** The device's one account signs in; its token is an unsigned JWT naming [serverClientId] and the e-mail. */
        fun signIn(serverClientId: String): GoogleIdTokenCredential {
            val account = "google.user@gmail.com"
            val enc = Base64.getUrlEncoder().withoutPadding()
            val header = enc.encodeToString("""{"alg":"none","typ":"JWT"}""".toByteArray())
            val claims = JSONObject().put("aud", serverClientId).put("email", account).put("iat", System.currentTimeMillis() / 1000)
            return GoogleIdTokenCredential(account, "$header.${enc.encodeToString(claims.toString().toByteArray())}.")
        }
    }
}
