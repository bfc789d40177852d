/*
 * Reads the raw bytes of an image given its URI string.
 */
package com.ka1.app.feature.feedback

internal interface FeedbackImageReader {
    suspend fun read(uri: String): ByteArray
}
