/*
 * Integer dp sizes for the secondary top bar; the symmetric inset takes the larger centre inset,
 * 56.
 */
package com.ka1.app.feature.home

internal object SecondaryTopBarMetrics {
    const val LeadingWidthDp = 48
    const val CenterLeadingInsetDp = 56
    const val CenterTrailingInsetDp = 56
    val CenterSymmetricInsetDp = maxOf(CenterLeadingInsetDp, CenterTrailingInsetDp)
    const val ListenLanguageHeightDp = 32
}
