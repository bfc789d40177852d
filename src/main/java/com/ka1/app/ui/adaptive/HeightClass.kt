/*
 * Two height buckets; resolveWindowProfile picks Compact below 480 dp.
 */
package com.ka1.app.ui.adaptive

internal enum class HeightClass {
    Compact,
    Regular,
}
