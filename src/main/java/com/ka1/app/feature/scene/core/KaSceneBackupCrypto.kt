package com.ka1.app.feature.scene.core

import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.PBEKeySpec
import javax.crypto.spec.SecretKeySpec

/**
 * Symmetric encryption of the restore pack: key derived from the user's passphrase with PBKDF2,
 * sealed with AES-GCM.
 *
 * Format: **PBKDF2-HMAC-SHA256 · [iterations] rounds · 16-byte random salt · AES-256-GCM · 12-byte
 * random nonce · 16-byte tag; the sealed output is `nonce(12B) ‖ ciphertext ‖ tag(16B)`.**
 */
object KaSceneBackupCrypto {

    const val iterations = 210_000
    const val saltByteCount = 16
    const val keyByteCount = 32
    private const val nonceByteCount = 12
    private const val tagBits = 128

    /** Makes a new random KDF salt. */
    fun makeSalt(): ByteArray {
        val salt = ByteArray(saltByteCount)
        SecureRandom().nextBytes(salt)
        return salt
    }

    /** PBKDF2-HMAC-SHA256: passphrase + salt → fixed-length symmetric key. */
    fun deriveKey(passphrase: String, salt: ByteArray, iterations: Int): ByteArray? {
        // An empty passphrase, an empty salt or a non-positive iteration count yields null instead
        // of a key.
        if (passphrase.isEmpty() || salt.isEmpty() || iterations <= 0) return null
        return runCatching {
            // PBEKeySpec takes the key length in bits, so 32 bytes becomes 256 and the result is
            // an AES-256 key.
            val spec = PBEKeySpec(passphrase.toCharArray(), salt, iterations, keyByteCount * 8)
            SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec).encoded
        }.getOrNull()
    }

    /** AES-GCM seal, as `nonce ‖ ciphertext ‖ tag`. Returns `null` on failure. */
    fun seal(plaintext: ByteArray, key: ByteArray): ByteArray? = runCatching {
        val nonce = ByteArray(nonceByteCount)
        SecureRandom().nextBytes(nonce)
        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeySpec(key, "AES"), GCMParameterSpec(tagBits, nonce))
        // doFinal appends the 16-byte tag, so the output is 12 + plaintext + 16 bytes. A 100-byte
        // plaintext gives 128 bytes.
        nonce + cipher.doFinal(plaintext)
    }.getOrNull()

    /** The inverse of [seal]. A wrong key or a tampered pack → the GCM tag check fails → `null`. */
    fun open(combined: ByteArray, key: ByteArray): ByteArray? = runCatching {
        // Input shorter than a nonce plus a tag cannot be a sealed box, so it returns null before
        // any cipher work.
        if (combined.size < nonceByteCount + 16) return@runCatching null
        val nonce = combined.copyOfRange(0, nonceByteCount)
        val ciphertextAndTag = combined.copyOfRange(nonceByteCount, combined.size)
        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        cipher.init(Cipher.DECRYPT_MODE, SecretKeySpec(key, "AES"), GCMParameterSpec(tagBits, nonce))
        cipher.doFinal(ciphertextAndTag)
    }.getOrNull()
}
