package com.ka1.app.feature.scene.core

sealed interface KaSceneBackupExportFailure {
    /** Passphrase refused by [KaSceneBackupPolicy.isAcceptablePassphrase]. */
    data object WeakPassphrase : KaSceneBackupExportFailure

    /** There is nothing to export. */
    data object NothingToExport : KaSceneBackupExportFailure

    /** Encryption did **not** produce a backup. */
    data object EncryptionFailed : KaSceneBackupExportFailure

    /**
     * Wraps a KaSceneStorageErrorReason, such as the BackupUnrecognized values produced by
     * KaSceneBackupPolicy.
     */
    data class Storage(val reason: KaSceneStorageErrorReason) : KaSceneBackupExportFailure
}
