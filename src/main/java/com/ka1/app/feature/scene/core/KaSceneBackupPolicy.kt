package com.ka1.app.feature.scene.core

import java.util.Base64

import org.json.JSONObject

/**
 * Pure backup policy, **with no platform dependency**.
 *
 * What counts as an acceptable passphrase, what is a valid vs corrupted backup and which version is
 * still readable live here, testable without Android.
 */
object KaSceneBackupPolicy {
    /**
     * A floor in **graphemes**, not UTF-16 characters, counted by
     * [KaSceneGraphemes].
     */
    const val minimumPassphraseLength = 8

    /** No spaces at either end, and at least [minimumPassphraseLength] graphemes. */
    fun isAcceptablePassphrase(passphrase: String): Boolean =
        passphrase.trim() == passphrase &&
            KaSceneGraphemes.count(passphrase) >= minimumPassphraseLength

    /**
     * Reads the header **before** asking for the passphrase, and never decrypts anything.
     *
     * Any read failure becomes `BackupUnrecognized("decode_failed")`.
     */
    fun parseEnvelope(data: ByteArray): Result<KaSceneBackupEnvelope> {
        // An empty file gets its own detail, so it is reported apart from malformed JSON.
        if (data.isEmpty()) {
            return Result.failure(KaSceneStorageErrorReason.BackupUnrecognized("empty_file"))
        }
        return runCatching {
            // Malformed UTF-8 bytes are replaced, not rejected, so bad input fails later as
            // invalid JSON.
            KaSceneJson.decodeEnvelope(JSONObject(String(data, Charsets.UTF_8)))
        }.recoverCatching {
            throw KaSceneStorageErrorReason.BackupUnrecognized("decode_failed")
        }
    }

    /** Checks in **clear text**: only the header, nothing decrypted. */
    fun validate(envelope: KaSceneBackupEnvelope): KaSceneBackupValidation {
        if (envelope.format != KaSceneBackupEnvelope.expectedFormat) {
            return KaSceneBackupValidation.Unrecognized("format_mismatch")
        }
        // Checked before cipher and KDF, so a newer backup using new algorithms reports the app as
        // outdated, not the file as unsupported.
        if (KaSceneSchema.isFromNewerApp(envelope.minimumReaderVersion)) {
            return KaSceneBackupValidation.TooNew(envelope.minimumReaderVersion)
        }
        if (envelope.schemaVersion < KaSceneSchema.minimumReadable) {
            return KaSceneBackupValidation.Unrecognized("schema_too_old")
        }
        if (envelope.cipher != KaSceneBackupEnvelope.expectedCipher) {
            return KaSceneBackupValidation.Unrecognized("cipher_unsupported")
        }
        if (envelope.kdf != KaSceneBackupEnvelope.expectedKDF) {
            return KaSceneBackupValidation.Unrecognized("kdf_unsupported")
        }
        // A file declaring 99_999 iterations is refused; 100_000 passes.
        if (envelope.kdfIterations < KaSceneBackupEnvelope.minimumKDFIterations) {
            return KaSceneBackupValidation.Unrecognized("kdf_iterations_too_low")
        }
        // Only Base64 validity is checked, so an empty salt passes, unlike the payload.
        if (base64(envelope.kdfSaltBase64) == null) {
            return KaSceneBackupValidation.Unrecognized("salt_not_base64")
        }
        val payload = base64(envelope.payloadBase64)
        if (payload == null || payload.isEmpty()) {
            return KaSceneBackupValidation.Unrecognized("payload_not_base64")
        }
        // The count is in clear text and cannot be matched against the encrypted sessions here.
        if (envelope.sessionCount < 0) {
            return KaSceneBackupValidation.Unrecognized("negative_session_count")
        }
        return KaSceneBackupValidation.Ok
    }

    /** [KaSceneBackupValidation] → typed reason. `Ok` is not an error. */
    fun reason(validation: KaSceneBackupValidation): KaSceneStorageErrorReason? =
        when (validation) {
            KaSceneBackupValidation.Ok -> null

            is KaSceneBackupValidation.Unrecognized ->
                KaSceneStorageErrorReason.BackupUnrecognized(validation.detail)

            is KaSceneBackupValidation.TooNew ->
                KaSceneStorageErrorReason.BackupFromNewerApp(
                    minimumReaderVersion = validation.minimumReaderVersion,
                    currentSchemaVersion = KaSceneSchema.current,
                )
        }

    /** Decodes Base64; `null` if the text is not valid Base64. */
    fun base64(text: String): ByteArray? =
        runCatching { Base64.getDecoder().decode(text) }.getOrNull()
}
