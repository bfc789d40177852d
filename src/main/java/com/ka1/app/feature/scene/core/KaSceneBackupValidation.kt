/*
 * Outcome of checking a backup: accepted, needs a newer reader version, or unrecognized with a
 * detail.
 */
package com.ka1.app.feature.scene.core

sealed interface KaSceneBackupValidation {
    data object Ok : KaSceneBackupValidation

    data class TooNew(val minimumReaderVersion: Int) : KaSceneBackupValidation

    data class Unrecognized(val detail: String) : KaSceneBackupValidation
}
