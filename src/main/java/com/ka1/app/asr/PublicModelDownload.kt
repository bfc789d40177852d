/*
 * Streams a model file from a URL into a local file as a suspending call, bridging an OkHttp async
 * callback to a cancellable coroutine. Cancelling the coroutine cancels the HTTP call. The
 * response handler copies the body in 128 KiB chunks and reports progress in 5 % steps. It resumes
 * at most once, with an error when the byte count differs from expectedBytes.
 */
package com.ka1.app.asr

import java.io.File
import java.io.IOException
import java.util.concurrent.CancellationException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

suspend fun downloadPublicModel(
    client: OkHttpClient, url: String, destination: File, expectedBytes: Long,
    onProgress: (Int) -> Unit
) = suspendCancellableCoroutine<Unit> { continuation ->
    val call = client.newCall(Request.Builder().url(url).get().build())
    continuation.invokeOnCancellation { call.cancel() }
    call.enqueue(object : Callback {
        override fun onFailure(call: Call, error: IOException) {
            if (continuation.isActive) continuation.resumeWithException(
                IllegalStateException("本地语音模型下载失败，请联网后重试", error)
            )
        }
        override fun onResponse(call: Call, response: Response) {
            // The coroutine is already finished or cancelled, so only the response is released.
            if (!continuation.isActive) {
                response.close()
                return
            }
            val failure = runCatching {
                response.use { resp ->
                    check(resp.isSuccessful) { "本地语音模型下载失败，请联网后重试" }
                    val body = resp.body ?: error("本地语音模型下载失败")
                    body.byteStream().buffered().use { input ->
                        destination.outputStream().buffered().use { output ->
                            val buffer = ByteArray(128 * 1024)
                            var total = 0L
                            var lastProgress = 0
                            while (true) {
                                // Checking before each chunk stops a cancelled download
                                // mid-stream; runCatching captures the thrown
                                // CancellationException, so it is not passed to the finished
                                // coroutine.
                                if (!continuation.isActive) throw CancellationException()
                                val read = input.read(buffer)
                                if (read < 0) break
                                total += read
                                // Reading past the expected size aborts before anything oversized
                                // is written.
                                if (total > expectedBytes) error("本地语音模型校验失败，请重试")
                                output.write(buffer, 0, read)
                                // Capped at 99, so 100 is never reported from here; e.g. 512 of
                                // 1000 bytes gives 51, which is reported after a last value of 49
                                // because 51/5=10 differs from 49/5=9.
                                val progress = ((total * 100) / expectedBytes).toInt().coerceAtMost(99)
                                if (progress / 5 != lastProgress / 5) {
                                    onProgress(progress)
                                    lastProgress = progress
                                }
                            }
                            if (total != expectedBytes) error("本地语音模型下载未完成，请重试")
                        }
                    }
                }
            }.exceptionOrNull()
            if (failure == null) {
                if (continuation.isActive) continuation.resume(Unit)
            } else if (continuation.isActive) continuation.resumeWithException(failure)
            // A cancelled download leaves no partial file behind.
            if (continuation.isCancelled) destination.delete()
        }
    })
}
