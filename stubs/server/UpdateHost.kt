// Stands in for the update host at AppConfig.appVersionURL and the APK its manifest names.
package com.ka1.stubs

import java.security.MessageDigest
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest
import org.json.JSONObject

/**
 * Serves the manifest UpdateManifestParser reads at [MANIFEST_PATH] (404 while nothing is
 * published) and the published APK with HTTP Range, as UpdateDownloadWorker resumes it.
 */
class UpdateHost(private val backend: Backend) : Dispatcher() {
    /** Set by [StubServers.start]; the APK URL names this port. */
    @Volatile
    var port = 0

    @Volatile
    private var manifest: JSONObject? = null

    @Volatile
    private var apk = ByteArray(0)

    /**
     * Publishes [apkBytes] as [versionCode]. The APK URL names [APK_HOST] (UpdateSecurityPolicy
     * allows only the hosts the code names); `/endpoints` then maps that host to this machine.
     * [sha256] overrides the true digest, to make a manifest the app must refuse.
     */
    fun publish(versionCode: Int, apkBytes: ByteArray, versionName: String = "$versionCode", sha256: String? = null) {
        backend.routeHost(APK_HOST)
        apk = apkBytes
        val digest = MessageDigest.getInstance("SHA-256").digest(apkBytes).joinToString("") { "%02x".format(it) }
        manifest = JSONObject()
            .put("versionCode", versionCode)
            .put("minVersionCode", 0)
            .put("apkUrl", "http://$APK_HOST:$port/update-$versionCode.apk")
            .put("sha256", sha256 ?: digest)
            .put("sizeBytes", apkBytes.size.toLong())
            .put("versionName", versionName)
            .put("changelog", "修复问题、提升体验")
    }

    /** Withdraws the published update. */
    fun clear() {
        manifest = null
        apk = ByteArray(0)
    }

    override fun dispatch(request: RecordedRequest): MockResponse {
        val path = Replies.path(request)
        val m = manifest ?: return Replies.error(404, "暂无更新")
        if (path == MANIFEST_PATH) return Replies.json(m)
        if (path != "/update-${m.optInt("versionCode")}.apk") return Replies.error(404, "文件不存在")
        val range = request.getHeader("Range")
        val bytes = apk
        val start = range?.removePrefix("bytes=")?.substringBefore('-')?.trim()?.toLongOrNull() ?: 0L
        if (start >= bytes.size && range != null) {
            return MockResponse().setResponseCode(416).setHeader("Content-Range", "bytes */${bytes.size}")
        }
        val end = range?.substringAfter('-', "")?.trim()?.toLongOrNull()?.coerceAtMost(bytes.size - 1L) ?: (bytes.size - 1L)
        val part = bytes.copyOfRange(start.toInt(), end.toInt() + 1)
        val response = Replies.bytes(part, APK_TYPE).setHeader("Accept-Ranges", "bytes")
        return if (range == null) response else response.setResponseCode(206)
            .setHeader("Content-Range", "bytes $start-$end/${bytes.size}")
    }

    companion object {
        const val MANIFEST_PATH = "/app-version.json"
        const val APK_TYPE = "application/vnd.android.package-archive"
        const val APK_HOST = "updates.example"
    }
}
