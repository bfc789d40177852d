package com.ka1.app.feature.scene.core

sealed interface KaSceneBackupImportFailure {
    /**
     * Frase errada **ou** arquivo adulterado — o GCM não diferencia os dois.
     */
    data object WrongPassphrase : KaSceneBackupImportFailure

    /**
     * KaSceneBackupPolicy.reason turns header validation failures into this storage reason type.
     */
    data class Storage(val reason: KaSceneStorageErrorReason) : KaSceneBackupImportFailure
}
