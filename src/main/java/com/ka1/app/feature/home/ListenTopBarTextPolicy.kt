/*
 * Bundles compact flags, a back label, and source and target languages with their labels.
 */
package com.ka1.app.feature.home

import com.ka1.app.core.Lang

internal data class ListenTopBarTextPolicy(
    val compact: Boolean,
    val compactBack: Boolean,
    val backLabel: String,
    val source: Lang,
    val target: Lang,
    val sourceLabel: String,
    val targetLabel: String,
)
