package com.ka1.app.feature.scene.core

import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.PBEKeySpec
import javax.crypto.spec.SecretKeySpec

/**
 * 恢复包的对称加密：用户口令+PBKDF2 推钥、AES-GCM 封盒。
 *
 * 格式：**PBKDF2-HMAC-SHA256 · [iterations] 轮 · 16 字节随机盐 · AES-256-GCM
 * · 12 字节随机 nonce · 16 字节 tag；封盒输出为 `nonce(12B) ‖ ciphertext ‖
 * tag(16B)`。**
 */
object KaSceneBackupCrypto {

    const val iterations = 210_000
    const val saltByteCount = 16
    const val keyByteCount = 32
    private const val nonceByteCount = 12
    private const val tagBits = 128

    /** 生成一个新的随机 KDF 盐。 */
    fun makeSalt(): ByteArray {
        val salt = ByteArray(saltByteCount)
        SecureRandom().nextBytes(salt)
        return salt
    }

    /** PBKDF2-HMAC-SHA256——口令+盐 → 定长对称密钥。 */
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

    /** AES-GCM 封盒，格式 `nonce ‖ ciphertext ‖ tag`。失败返回 `null`。 */
    fun seal(plaintext: ByteArray, key: ByteArray): ByteArray? = runCatching {
        val nonce = ByteArray(nonceByteCount)
        SecureRandom().nextBytes(nonce)
        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeySpec(key, "AES"), GCMParameterSpec(tagBits, nonce))
        // doFinal appends the 16-byte tag, so the output is 12 + plaintext + 16 bytes. A 100-byte
        // plaintext gives 128 bytes.
        nonce + cipher.doFinal(plaintext)
    }.getOrNull()

    /** [seal] 的逆变换。密钥不对/包被改过 → GCM tag 校验失败 → `null`。 */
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
