/*
 * Turns a primary-action click into a () -> Unit object that holds the action, view model,
 * clipboard, focus objects and a state holder from construction. Each click forwards those same
 * values to onPrimaryAction, so an instance can be passed directly as onClick.
 */
package com.ka1.app.feature.scene.ui

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.platform.ClipboardManager
import com.ka1.app.feature.scene.KaSceneViewModel
import com.ka1.app.feature.scene.core.KaScenePrimaryActionPolicy

/** Primary action button click: calls [onPrimaryAction] with the captured values. */
class SceneComposerPrimaryActionClick(
    private val action: KaScenePrimaryActionPolicy.Action,
    private val viewModel: KaSceneViewModel,
    private val clipboardManager: ClipboardManager,
    private val focusRequester: FocusRequester,
    private val focusManager: FocusManager,
    private val state: MutableState<*>,
) : () -> Unit {
    override fun invoke() {
        onPrimaryAction(action, viewModel, clipboardManager, focusRequester, focusManager, state)
    }
}
