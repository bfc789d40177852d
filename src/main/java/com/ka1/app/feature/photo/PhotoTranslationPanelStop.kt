/*
 * The panel's three resting positions, which the panel policy maps to offsets.
 */
package com.ka1.app.feature.photo

enum class PhotoTranslationPanelStop {
    Expanded,
    Collapsed,
    Hidden,
}
