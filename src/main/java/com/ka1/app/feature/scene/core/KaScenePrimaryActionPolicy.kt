/*
 * Chooses the single primary button action from the current state. The cases are checked in
 * priority order.
 */
package com.ka1.app.feature.scene.core

object KaScenePrimaryActionPolicy {
    enum class Action { Translate, Paste, Cancel }

    fun action(
        isRunning: Boolean,
        clipboardHasText: Boolean,
        draftIsEmpty: Boolean,
        userDismissedPaste: Boolean,
    ): Action =
        when {
            // A running task wins: Cancel is returned even when the Paste conditions also hold.
            isRunning -> Action.Cancel
            clipboardHasText && draftIsEmpty && !userDismissedPaste -> Action.Paste
            else -> Action.Translate
        }
}
