package com.ka1.app.feature.scene.core

import java.time.Instant

/**
 * Cabeçalho em claro + segredo cifrado. Formato, versão e KDF ficam
 * legíveis; só o `payloadBase64` é opaco, e é ele que exige a frase.
 */
data class KaSceneBackupEnvelope(
    /** Sempre [expectedFormat]; conferido antes de tentar decifrar. */
    val format: String,
    val schemaVersion: Int,
    val minimumReaderVersion: Int,
    val createdAt: Instant,
    /** Contagem de cenas **dentro do payload**, em claro. */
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

        /** Menor número de iterações do KDF aceito na leitura. */
        const val minimumKDFIterations = 100_000
    }
}
