/*
 * Home action layout options; resolveHomeActionLayout returns SingleRow, the only value.
 */
package com.ka1.app.ui.adaptive

enum class HomeActionLayout {
    SingleRow,
}
