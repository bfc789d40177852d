/*
 * Holds the parsed update manifest fields; sizeBytes stays null when not supplied.
 */
package com.ka1.app.update

data class UpdateManifest(
    val versionCode: Int,
    val minVersionCode: Int,
    val apkUrl: String,
    val sha256: String,
    val sizeBytes: Long?,
)
