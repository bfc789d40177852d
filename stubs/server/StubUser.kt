// Stands in for one account of the app's backend, held in memory for the server's run.
package com.ka1.stubs

import org.json.JSONArray
import org.json.JSONObject

/** A backend account; [toJson] writes the user keys AuthService.toKaUser reads. */
class StubUser(val id: String, val email: String, var password: String?, val inviteCode: String) {
    var isMember = false
    var seconds = 600
    var collectRemaining = 10
    var voiceChars = 500
    var voiceSlots = 1
    var scenePoints = 50
    var activeVoiceId: String? = null
    var invitedBy: String? = null
    val voices = mutableListOf<JSONObject>()
    val notices = mutableListOf<JSONObject>()

    fun toJson(): JSONObject = JSONObject()
        .put("id", id)
        .put("email", email)
        .put("isMember", isMember)
        .put("seconds", seconds)
        .put("inviteCode", inviteCode)
        .put("collectRemaining", collectRemaining)
        .put("voiceChars", voiceChars)
        .put("voices", JSONArray().also { a -> voices.forEach { a.put(it) } })
        .put("activeVoiceId", activeVoiceId ?: JSONObject.NULL)
        .put("voiceSlots", voiceSlots)
        .put("scenePoints", scenePoints)
        .put("notices", JSONArray().also { a -> notices.forEach { a.put(it) } })
}
