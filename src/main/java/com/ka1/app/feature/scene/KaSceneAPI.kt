/*
 * Fetches the points balance from the scene endpoint using a token, and builds API URLs on the
 * configured base.
 */
package com.ka1.app.feature.scene

import com.ka1.app.core.AppConfig
import com.ka1.app.core.KaLog
import com.ka1.app.feature.scene.core.KaSceneEndpoint
import com.ka1.app.net.Api

object KaSceneAPI {
    // Returns null without a token or when the request fails; a failure is only logged.
    suspend fun fetchBalance(token: String?): Int? {
        if (token.isNullOrEmpty()) return null
        return try {
            val o = Api.get(KaSceneEndpoint.balance, token)
            val n = o.opt("points")
            // A missing or non-numeric points field gives null, and a fractional value is
            // truncated.
            if (n is Number) n.toInt() else null
        } catch (e: Throwable) {
            val code = (e as? Api.ApiException)?.code ?: -1
            KaLog.log("scene_balance_failed code=$code")
            null
        }
    }

    fun url(path: String): String {
        // Only the base's trailing slashes are trimmed, so path should begin with a slash.
        val base = AppConfig.apiBaseURL.trimEnd('/')
        return base + path
    }
}
