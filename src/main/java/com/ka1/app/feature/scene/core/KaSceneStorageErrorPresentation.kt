package com.ka1.app.feature.scene.core

/**
 * The rendered shape of one storage-error row.
 */
public data class KaSceneStorageErrorPresentation(
    /** Stable row id: "E1" through "E4". */
    val id: String,
    /** String-resource title key. */
    val titleKey: String,
    /**
     * String resource message key. Callers resolve this through the platform
     * string-resource table and pass [messageArguments] for placeholders.
     */
    val messageKey: String,
    /** Replacement values for [messageKey]. */
    val messageArguments: List<String>,
    /** Primary action. */
    val primaryAction: KaSceneStorageAction,
    /** Optional secondary action. */
    val secondaryAction: KaSceneStorageAction?,
    /** Whether the error is recoverable (vs. blocking). */
    val isRecoverable: Boolean,
    /** Whether the user's data is still on this device. */
    val dataStillOnDisk: Boolean,
    /** Support code correlating the user-visible incident with diagnostics. */
    val supportCode: String,
    /** Machine-readable diagnostic string; never user copy. */
    val diagnostic: String,
)
