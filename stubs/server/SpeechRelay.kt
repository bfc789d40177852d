// Stands in for the speech relay at AppConfig.asrWsUrl.
package com.ka1.stubs

import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest
import org.json.JSONObject

/** Upgrades `GET /asr` to a WebSocket served by a fresh [RelaySession]. */
class SpeechRelay : Dispatcher() {
    /** The config frame of the latest session, for tests that check what the app asked for. */
    @Volatile
    var lastConfig: JSONObject? = null

    override fun dispatch(request: RecordedRequest): MockResponse {
        val path = Replies.path(request)
        if (path != PATH) return Replies.error(404, "接口不存在")
        return MockResponse().withWebSocketUpgrade(RelaySession(this))
    }

    companion object {
        const val PATH = "/asr"
    }
}
