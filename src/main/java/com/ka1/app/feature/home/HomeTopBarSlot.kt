/*
 * Lists nine content kinds that a top bar position can hold.
 */
package com.ka1.app.feature.home

internal enum class HomeTopBarSlot {
    History,
    Back,
    DialogueProcessing,
    TextTitle,
    ListenLanguages,
    Profile,
    ListenMore,
    SceneTitle,
    SceneMore,
}
