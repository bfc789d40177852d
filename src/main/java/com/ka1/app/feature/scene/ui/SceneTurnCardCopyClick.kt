/*
 * Wraps sceneTurnCardAction for one turn as a no-argument click callback.
 */
package com.ka1.app.feature.scene.ui

import androidx.compose.ui.platform.ClipboardManager
import com.ka1.app.feature.scene.KaSceneTurn
import com.ka1.app.feature.scene.KaSceneViewModel

class SceneTurnCardCopyClick(
    private val enabled: Boolean,
    private val model: KaSceneViewModel,
    private val clipboard: ClipboardManager,
    private val sessionId: String,
    private val turn: KaSceneTurn,
    private val text: String,
) : () -> Unit {

    /**
     * The values are fixed at construction, so a changed turn or text needs a new instance.
     */
    override fun invoke() =
        sceneTurnCardAction(enabled, model, clipboard, sessionId, turn, text)
}
