/*
 * Maps each storage failure reason to the row the storage-error surface shows. rowID picks the
 * E1–E4 id, tag and diagnostic turn the reason's fields into a machine-readable string, and
 * presentation combines these with per-reason actions and flags. Most rows are built through make;
 * the SchemaTooNew case is built directly. Nothing here keeps state, so the functions can be
 * called in any order.
 */
package com.ka1.app.feature.scene.core

/**
 * Pure mapping from a [KaSceneStorageErrorReason] onto its message-tree
 * presentation.
 */
public object KaSceneStorageErrorPolicy {

    /** Resolve [reason] to its row presentation. */
    public fun presentation(reason: KaSceneStorageErrorReason): KaSceneStorageErrorPresentation {
        // The id comes from the reason's type alone, so a SchemaTooNew session still gets "E2"
        // here and in the diagnostic, even though its row is shown as "E4".
        val id = rowID(reason)
        // Computed once and shared, so the row's diagnostic and the one inside its support code
        // always match.
        val diagnostic = diagnostic(id, reason)
        return when (reason) {
            is KaSceneStorageErrorReason.DiskWriteFailed ->
                make(id, KaSceneStorageAction.FreeUpSpace, KaSceneStorageAction.Retry, recoverable = true, dataOnDisk = false, diagnostic)

            is KaSceneStorageErrorReason.SessionUnreadable ->
                if (reason.kind == KaSceneCorruptionKind.SchemaTooNew) {
                    // A session written by a newer schema is shown with the E4 (newer app) row.
                    KaSceneStorageErrorPresentation(
                        id = "E4",
                        titleKey = "scene.error.e4.title",
                        messageKey = "scene.error.e4.message",
                        messageArguments = emptyList(),
                        primaryAction = KaSceneStorageAction.UpdateApp,
                        secondaryAction = null,
                        isRecoverable = true,
                        dataStillOnDisk = true,
                        supportCode = KaSceneErrorPolicy.supportCode("E4", diagnostic),
                        diagnostic = diagnostic,
                    )
                } else {
                    // Other corruption kinds are blocking: the file is still on disk, and the row
                    // offers deleting the session or exporting diagnostics.
                    make(id, KaSceneStorageAction.DeleteSession, KaSceneStorageAction.ExportDiagnostics, recoverable = false, dataOnDisk = true, diagnostic)
                }

            is KaSceneStorageErrorReason.BackupUnrecognized ->
                make(id, KaSceneStorageAction.ChooseAnotherFile, null, recoverable = true, dataOnDisk = true, diagnostic)

            is KaSceneStorageErrorReason.BackupFromNewerApp ->
                make(id, KaSceneStorageAction.UpdateApp, null, recoverable = true, dataOnDisk = true, diagnostic)
        }
    }

    /**
     * The when must cover every subclass of the sealed reason type, so a new reason fails to
     * compile until it gets an id here and in tag.
     */
    public fun rowID(reason: KaSceneStorageErrorReason): String = when (reason) {
        is KaSceneStorageErrorReason.DiskWriteFailed -> "E1"
        is KaSceneStorageErrorReason.SessionUnreadable -> "E2"
        is KaSceneStorageErrorReason.BackupUnrecognized -> "E3"
        is KaSceneStorageErrorReason.BackupFromNewerApp -> "E4"
    }

    /** Machine-readable diagnostic — `row=<id> reason=<tag>`. Never user copy. */
    public fun diagnostic(
        id: String,
        reason: KaSceneStorageErrorReason,
    ): String = "row=$id reason=${tag(reason)}"

    /**
     * For example, BackupFromNewerApp(minimumReaderVersion = 5, currentSchemaVersion = 3) gives
     * "backup_newer:5>3", and diagnostic then yields "row=E4 reason=backup_newer:5>3".
     */
    public fun tag(reason: KaSceneStorageErrorReason): String = when (reason) {
        is KaSceneStorageErrorReason.DiskWriteFailed -> "disk_write_failed:${reason.posixCode}"
        is KaSceneStorageErrorReason.SessionUnreadable -> "session_unreadable:${reason.kind.wire}"
        is KaSceneStorageErrorReason.BackupUnrecognized -> "backup_unrecognized:${reason.detail}"
        is KaSceneStorageErrorReason.BackupFromNewerApp -> "backup_newer:${reason.minimumReaderVersion}>${reason.currentSchemaVersion}"
    }

    private fun make(
        id: String,
        primary: KaSceneStorageAction,
        secondary: KaSceneStorageAction?,
        recoverable: Boolean,
        dataOnDisk: Boolean,
        diagnostic: String,
    ): KaSceneStorageErrorPresentation {
        // Resource keys follow the lowercased id: "E3" gives "scene.error.e3.title" and
        // "scene.error.e3.message", with no message arguments.
        val key = id.lowercase()
        return KaSceneStorageErrorPresentation(
            id = id,
            titleKey = "scene.error.$key.title",
            messageKey = "scene.error.$key.message",
            messageArguments = emptyList(),
            primaryAction = primary,
            secondaryAction = secondary,
            isRecoverable = recoverable,
            dataStillOnDisk = dataOnDisk,
            supportCode = KaSceneErrorPolicy.supportCode(id, diagnostic),
            diagnostic = diagnostic,
        )
    }
}
