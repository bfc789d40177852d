/*
 * Wraps handleExternal as a callable object that handles one KaSceneErrorAction per call.
 */
package com.ka1.app.feature.scene.ui

import com.ka1.app.feature.scene.KaSceneViewModel
import com.ka1.app.feature.scene.core.KaSceneErrorAction

internal class ExternalActionHandler(
    private val model: KaSceneViewModel,
    private val onLogin: () -> Unit,
    private val onTopUp: () -> Unit,
    private val onClose: () -> Unit,
) : (KaSceneErrorAction) -> Unit {

    /**
     * Each call passes the stored model and the three callbacks, plus the incoming action.
     */
    override fun invoke(action: KaSceneErrorAction) =
        handleExternal(model, onLogin, onTopUp, onClose, action)
}
