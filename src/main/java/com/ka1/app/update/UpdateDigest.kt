/*
 * Pairs a SHA-256 string with a byte count as plain immutable values.
 */
package com.ka1.app.update

data class UpdateDigest(
    val sha256: String,
    val byteCount: Long,
)
