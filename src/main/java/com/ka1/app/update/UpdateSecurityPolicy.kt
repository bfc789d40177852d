package com.ka1.app.update

import java.io.InputStream
import java.net.URI
import java.security.MessageDigest

/**
 * What an update may be: an APK of at most [maxBytes] from one of [allowedHosts], pinned by the
 * manifest's SHA-256. The hash is what makes the bytes trustworthy, so plain http is accepted.
 */
class UpdateSecurityPolicy(
    private val allowedHosts: Set<String>,
    val maxBytes: Long,
) {
    /** Throws [UpdateSecurityException] unless the manifest names an allowed APK URL, a SHA-256 and a size within the limit. */
    fun requireManifestSafe(manifest: UpdateManifest) {
        if (manifest.versionCode <= 0 || manifest.minVersionCode < 0) throw UpdateSecurityException("Invalid update version")
        requireAllowedUrl(manifest.apkUrl)
        if (!SHA256.matches(manifest.sha256)) throw UpdateSecurityException("Invalid APK SHA-256")
        val size = manifest.sizeBytes
        if (size != null && size !in 1..maxBytes) throw UpdateSecurityException("APK size is outside the download limit")
    }

    /** Checks the response as served, after redirects: host, content type and announced length (-1 = unknown). */
    fun requireResponseSafe(finalUrl: String, contentType: String?, contentLength: Long) {
        requireAllowedUrl(finalUrl)
        val type = contentType?.substringBefore(';')?.trim()?.lowercase()
        if (type != null && type !in APK_TYPES) throw UpdateSecurityException("Unexpected APK content type")
        if (contentLength > maxBytes) throw UpdateSecurityException("APK exceeds the download limit")
    }

    /** SHA-256 (lower-case hex) and length of everything [input] yields. */
    fun digest(input: InputStream): UpdateDigest = sha256Digest(input)

    private fun requireAllowedUrl(url: String) {
        val uri = runCatching { URI(url) }.getOrNull() ?: throw UpdateSecurityException("Invalid APK URL")
        if (uri.scheme?.lowercase() !in SCHEMES || uri.rawUserInfo != null) throw UpdateSecurityException("APK URL is not allowed")
        if (uri.host?.lowercase() !in allowedHosts) throw UpdateSecurityException("APK host is not allowed")
    }

    private companion object {
        val SHA256 = Regex("[0-9a-fA-F]{64}")
        val SCHEMES = setOf("https", "http")
        val APK_TYPES = setOf("application/vnd.android.package-archive", "application/octet-stream")
    }
}

/** SHA-256 (lower-case hex) and length of everything [input] yields; also checks the local speech model. */
internal fun sha256Digest(input: InputStream): UpdateDigest {
    val sha = MessageDigest.getInstance("SHA-256")
    val buffer = ByteArray(DEFAULT_BUFFER_SIZE)
    var count = 0L
    while (true) {
        val read = input.read(buffer)
        if (read == -1) break
        sha.update(buffer, 0, read)
        count += read
    }
    return UpdateDigest(sha.digest().joinToString("") { "%02x".format(it) }, count)
}
