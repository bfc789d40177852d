/*
 * Routes one socket's events back to SonioxAsr, tagged with the generation that opened it. A
 * socket that opens after being superseded is closed. An open current socket sends the config
 * frame first and then starts capture. Messages pass on while the session is current or still
 * draining, and every loss of the link either ends that drain or asks for a reconnect.
 */
package com.ka1.app.asr

import android.util.Log
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener

/** Listener for one Soniox stream opened by connect(); events of superseded sessions are ignored. */
internal class SonioxAsrConnectSocketListener(
    private val session: Long,
    private val asr: SonioxAsr
) : WebSocketListener() {

    override fun onOpen(webSocket: WebSocket, response: Response) {
        if (!isCurrentAsrSession(session, asr.sessionGeneration, asr.wantRunning)) {
            webSocket.close(1000, "superseded")
            return
        }
        // The config has to be the first text frame, sent before capture starts streaming audio.
        webSocket.send(asr.configJson())
        asr.onConnected()
        asr.startCapture(webSocket, session)
    }

    override fun onMessage(webSocket: WebSocket, text: String) {
        val current = isCurrentAsrSession(session, asr.sessionGeneration, asr.wantRunning)
        val drainLive = asr.draining && session == asr.drainSession
        // A stopped session keeps receiving frames until its drain finishes, so its last sentence
        // still arrives.
        if (!current && !drainLive) return
        asr.handle(text, session, webSocket, current)
    }

    override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
        Log.e(asr.TAG, "ws failure", t)
        if (asr.draining && session == asr.drainSession) { asr.finishDrain("停麦收尾(连接关闭)", session); return }
        asr.scheduleReconnect(session, webSocket, "连接中断，正在重连…")
    }

    // answer the peer's close with a normal code (echoing a reserved one such as 1005 throws), then
    // either finish the drain or reconnect
    override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
        webSocket.close(1000, null)
        if (asr.draining && session == asr.drainSession) { asr.finishDrain("停麦收尾(连接关闭)", session); return }
        asr.scheduleReconnect(session, webSocket, "连接已断开，正在重连…")
    }

    override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
        if (asr.draining && session == asr.drainSession) { asr.finishDrain("停麦收尾(连接关闭)", session); return }
        asr.scheduleReconnect(session, webSocket, "连接已断开，正在重连…")
    }
}
