/*
 * Compares version codes to decide whether a manifest demands an update and whether a stored
 * download still matches that manifest.
 */
package com.ka1.app.update

fun UpdateManifest.requirementFor(currentVersionCode: Int): UpdateRequirement = when {
    // Example: with version 9 and minimum 7, current 5 gives Forced and current 8 gives Optional.
    // Version 5 with current 5 gives None, whatever the minimum.
    versionCode <= currentVersionCode -> UpdateRequirement.None
    currentVersionCode < minVersionCode -> UpdateRequirement.Forced
    else -> UpdateRequirement.Optional
}

/**
 * Idle and Failed carry no version, so they always count as matching.
 */
fun isUpdateStateForManifest(state: UpdateState, expectedManifestVersion: Int): Boolean = when (state) {
    is UpdateState.Downloading -> state.versionCode == expectedManifestVersion
    is UpdateState.Ready -> state.versionCode == expectedManifestVersion
    else -> true
}

fun isInstallableReadyVersion(downloadedVersion: Int, installedVersion: Int): Boolean =
    downloadedVersion > installedVersion

/**
 * Also requires the exact manifest version, so a file newer than the installed app but older than
 * the latest manifest is rejected.
 */
fun isInstallableReadyVersion(
    downloadedVersion: Int,
    installedVersion: Int,
    manifestVersion: Int,
): Boolean = downloadedVersion > installedVersion && downloadedVersion == manifestVersion
