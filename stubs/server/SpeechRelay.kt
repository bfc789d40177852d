// Stands in for the speech relay at AppConfig.asrWsUrl.
package com.ka1.stubs

import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest

/** Upgrades `GET /asr` to a WebSocket served by a fresh [RelaySession]. */
class SpeechRelay : Dispatcher() {
    override fun dispatch(request: RecordedRequest): MockResponse {
        val path = Replies.path(request)
        if (path != PATH) return Replies.error(404, "接口不存在")
        return MockResponse().withWebSocketUpgrade(RelaySession())
    }

    companion object {
        const val PATH = "/asr"
    }
}
