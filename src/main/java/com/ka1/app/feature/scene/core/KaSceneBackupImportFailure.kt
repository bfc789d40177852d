package com.ka1.app.feature.scene.core

sealed interface KaSceneBackupImportFailure {
    /**
     * Wrong passphrase **or** tampered file; GCM cannot tell the two apart.
     */
    data object WrongPassphrase : KaSceneBackupImportFailure

    /**
     * KaSceneBackupPolicy.reason turns header validation failures into this storage reason type.
     */
    data class Storage(val reason: KaSceneStorageErrorReason) : KaSceneBackupImportFailure
}
