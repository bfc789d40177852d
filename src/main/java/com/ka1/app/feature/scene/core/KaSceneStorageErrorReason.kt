package com.ka1.app.feature.scene.core

/**
 * A pre-resolved storage failure reason the storage-error surface maps onto a
 * message-tree presentation.
 */
public sealed class KaSceneStorageErrorReason : Exception() {
    /** E1 — a write failed to reach the disk. */
    public data class DiskWriteFailed(
        val posixCode: Int,
    ) : KaSceneStorageErrorReason()

    /** E2 — one session's file could not be read. */
    public data class SessionUnreadable(
        val sessionID: String,
        val kind: KaSceneCorruptionKind,
    ) : KaSceneStorageErrorReason()

    /** E3 — the picked file is not a recognizable backup. */
    public data class BackupUnrecognized(
        val detail: String,
    ) : KaSceneStorageErrorReason()

    /** E4 — the backup came from a newer app version. */
    public data class BackupFromNewerApp(
        val minimumReaderVersion: Int,
        val currentSchemaVersion: Int,
    ) : KaSceneStorageErrorReason()
}
