/*
 * Exercises the default update-download policy as plain JVM code, with no Robolectric runner. One
 * test feeds it manifests, one valid and the rest each breaking a single rule. The other checks
 * downloaded responses and the digest used to verify a downloaded file.
 */
package com.ka1.app.more

import com.ka1.app.update.UpdateDownloadWorker
import com.ka1.app.update.UpdateManifest
import com.ka1.app.update.UpdateSecurityException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test

class UpdateRulesTest {
    private val policy = UpdateDownloadWorker.DEFAULT_POLICY
    /**
     * 64 hex characters is the length of a SHA-256 digest written in hex.
     */
    private val sha = "a".repeat(64)

    /** Only the named APK host, over http(s), with a SHA-256 and a size under the cap, is downloaded. */
    @Test
    fun manifestOutsideThePolicyIsRefused() {
        // The valid baseline must pass; each manifest below changes one field from it: host,
        // scheme, user info, digest length, or a size one byte over the cap.
        policy.requireManifestSafe(UpdateManifest(18, 0, "https://updates.example/k.apk", sha, 10))
        listOf(
            UpdateManifest(18, 0, "https://evil.example/k.apk", sha, 10),
            UpdateManifest(18, 0, "file://updates.example/k.apk", sha, 10),
            UpdateManifest(18, 0, "https://user@updates.example/k.apk", sha, 10),
            UpdateManifest(18, 0, "https://updates.example/k.apk", "abc", 10),
            UpdateManifest(18, 0, "https://updates.example/k.apk", sha, policy.maxBytes + 1),
        ).forEach { assertThrows(it.toString(), UpdateSecurityException::class.java) { policy.requireManifestSafe(it) } }
    }

    /** A redirect off the host, a non-APK body or an over-long one is refused; the digest is SHA-256 + length. */
    @Test
    fun responseChecksAndDigest() {
        // Plain http with an explicit port on the allowed host is accepted, given the APK content
        // type and a small length.
        policy.requireResponseSafe("http://updates.example:8080/k.apk", "application/vnd.android.package-archive", 5)
        // Another host is refused, as after a redirect, even with no content type to check.
        assertThrows(UpdateSecurityException::class.java) { policy.requireResponseSafe("https://cdn.example/k.apk", null, 5) }
        assertThrows(UpdateSecurityException::class.java) { policy.requireResponseSafe("https://updates.example/k.apk", "text/html", 5) }
        // A missing content type alone is not refused here; only the length one byte over the cap
        // is.
        assertThrows(UpdateSecurityException::class.java) { policy.requireResponseSafe("https://updates.example/k.apk", null, policy.maxBytes + 1) }
        val digest = policy.digest("abc".byteInputStream())
        // The expected value is the well-known SHA-256 of the three bytes "abc", and byteCount
        // counts those 3 bytes.
        assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad", digest.sha256)
        assertEquals(3L, digest.byteCount)
    }
}
