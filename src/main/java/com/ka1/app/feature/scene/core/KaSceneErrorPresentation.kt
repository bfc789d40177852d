/*
 * Immutable value record of text keys, message arguments, actions and flags, compared field by
 * field as a data class.
 */
package com.ka1.app.feature.scene.core

/**
 * Every property must be passed when constructing, since none has a default; only secondaryAction
 * may be null.
 */
data class KaSceneErrorPresentation(
    val id: String,
    val titleKey: String,
    val messageKey: String,
    val messageArguments: List<String>,
    val primaryAction: KaSceneErrorAction,
    val secondaryAction: KaSceneErrorAction?,
    val isRetryable: Boolean,
    val billing: KaSceneErrorBilling,
    val keepsInputDraft: Boolean,
    val allowsCopy: Boolean,
    val isSilent: Boolean,
    val supportCode: String,
    val diagnostic: String
)
