/*
 * Models one chat history message as a role and content pair that becomes a JSON payload. User
 * text is wrapped by KaSceneUntrusted; assistant text is stored unchanged.
 */
package com.ka1.app.feature.scene

import com.ka1.app.feature.scene.core.KaSceneUntrusted

import org.json.JSONObject

data class KaSceneHistoryEntry(val role: String, val content: String) {
    companion object {
        fun user(text: String): KaSceneHistoryEntry =
            KaSceneHistoryEntry("user", KaSceneUntrusted.wrap(text))

        fun assistant(text: String): KaSceneHistoryEntry =
            KaSceneHistoryEntry("assistant", text)
    }

    fun payload(): JSONObject = JSONObject()
        .put("role", role)
        .put("content", content)
}
