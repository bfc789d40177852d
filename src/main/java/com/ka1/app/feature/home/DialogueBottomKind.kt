package com.ka1.app.feature.home

/**
 * Exactly two kinds; adding one breaks exhaustive when expressions over this enum.
 */
enum class DialogueBottomKind {
    Online,
    Offline,
}
