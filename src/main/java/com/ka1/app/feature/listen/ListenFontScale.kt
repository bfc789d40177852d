/*
 * Font size steps in ascending order. next() cycles through them, wrapping from ExtraLarge back to
 * Small.
 */
package com.ka1.app.feature.listen

enum class ListenFontScale {
    Small,
    Standard,
    Large,
    ExtraLarge,
}
