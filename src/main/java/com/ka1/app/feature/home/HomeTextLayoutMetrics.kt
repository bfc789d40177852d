/*
 * Text sizes in sp plus three flags that choose shorter, more compact or stacked label layouts.
 */
package com.ka1.app.feature.home

internal data class HomeTextLayoutMetrics(
    val actionLabelSp: Float,
    val languageLabelSp: Float,
    val balanceLabelSp: Float,
    val useShortActionLabels: Boolean,
    val useCompactBalanceLabels: Boolean,
    val stackBalanceSections: Boolean,
)
