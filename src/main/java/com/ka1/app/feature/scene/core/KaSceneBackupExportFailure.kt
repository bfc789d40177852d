package com.ka1.app.feature.scene.core

sealed interface KaSceneBackupExportFailure {
    /** Frase recusada por [KaSceneBackupPolicy.isAcceptablePassphrase]. */
    data object WeakPassphrase : KaSceneBackupExportFailure

    /** Não há nada para exportar. */
    data object NothingToExport : KaSceneBackupExportFailure

    /** A cifragem **não** produziu backup. */
    data object EncryptionFailed : KaSceneBackupExportFailure

    /**
     * Wraps a KaSceneStorageErrorReason, such as the BackupUnrecognized values produced by
     * KaSceneBackupPolicy.
     */
    data class Storage(val reason: KaSceneStorageErrorReason) : KaSceneBackupExportFailure
}
