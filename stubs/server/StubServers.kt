// Stands in for the app's three outside servers (backend, speech relay, update host) on this machine.
package com.ka1.stubs

import java.net.InetAddress
import java.util.concurrent.CountDownLatch
import okhttp3.mockwebserver.MockWebServer

/** Starts the backend, the speech relay and the update host on 127.0.0.1 with ephemeral ports. */
object StubServers {
    /** What the app's AppConfig vars are pointed at. */
    data class Urls(val apiBaseURL: String, val asrWsUrl: String, val appVersionURL: String)

    val backend = Backend()
    val relay = SpeechRelay()
    val updates = UpdateHost(backend)

    private var urls: Urls? = null

    /** Idempotent: the first call starts the three servers, later calls return the same URLs. */
    @Synchronized
    fun start(): Urls {
        urls?.let { return it }
        val loopback = InetAddress.getByName("127.0.0.1")
        fun serve(dispatcher: okhttp3.mockwebserver.Dispatcher): Int =
            MockWebServer().apply { this.dispatcher = dispatcher; start(loopback, 0) }.port
        val api = serve(backend)
        val asr = serve(relay)
        updates.port = serve(updates)
        return Urls(
            apiBaseURL = "http://127.0.0.1:$api",
            asrWsUrl = "ws://127.0.0.1:$asr${SpeechRelay.PATH}",
            appVersionURL = "http://127.0.0.1:${updates.port}${UpdateHost.MANIFEST_PATH}",
        ).also { urls = it }
    }

    /** The README's "start the stand-ins" command: prints the three URLs, then serves until killed. */
    @JvmStatic
    fun main(args: Array<String>) {
        val u = start()
        println("apiBaseURL    = ${u.apiBaseURL}")
        println("asrWsUrl      = ${u.asrWsUrl}")
        println("appVersionURL = ${u.appVersionURL}")
        CountDownLatch(1).await()
    }
}
