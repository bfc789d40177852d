/*
 * Width buckets set by resolveWindowProfile: under 600 dp, under 840 dp, else Expanded.
 */
package com.ka1.app.ui.adaptive

enum class WidthClass {
    Compact,
    Medium,
    Expanded,
}
