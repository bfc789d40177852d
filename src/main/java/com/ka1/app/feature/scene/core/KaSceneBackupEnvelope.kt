package com.ka1.app.feature.scene.core

import java.time.Instant

/**
 * Clear-text header + encrypted secret. Format, version and KDF stay readable; only `payloadBase64`
 * is opaque, and it is what needs the passphrase.
 */
data class KaSceneBackupEnvelope(
    /** Always [expectedFormat]; checked before any attempt to decrypt. */
    val format: String,
    val schemaVersion: Int,
    val minimumReaderVersion: Int,
    val createdAt: Instant,
    /** Count of the scenes **inside the payload**, in clear text. */
    val sessionCount: Int,
    val kdf: String,
    val kdfIterations: Int,
    val kdfSaltBase64: String,
    val cipher: String,
    val payloadBase64: String,
) {
    companion object {
        /**
         * Compared exactly in validate before any other check, so changing it makes existing
         * backups unrecognized.
         */
        const val expectedFormat = "kivo.scene.backup"
        /**
         * Cipher and KDF names are also matched exactly; any other value is reported as
         * unsupported.
         */
        const val expectedCipher = "aes-gcm-256"
        const val expectedKDF = "pbkdf2-hmac-sha256"

        /** The lowest KDF iteration count accepted when reading. */
        const val minimumKDFIterations = 100_000
    }
}
