/*
 * Declares JNI entry points into the native whisper library; the Long handle returned by
 * initContext is passed to every other call.
 */
package com.ka1.app.asr

class WhisperNative {
    external fun initContext(model: String): Long
    external fun freeContext(handle: Long)
    external fun begin(handle: Long)
    external fun abort(handle: Long)
    external fun probabilities(handle: Long, audio: FloatArray, threads: Int): Array<String>
    external fun transcribe(handle: Long, audio: FloatArray, threads: Int, language: String): Array<String>
}
