package com.ka1.app.feature.scene.ui

import androidx.compose.runtime.MutableState
import com.ka1.app.feature.scene.core.KaScenePersonProfile

/**
 * Wraps the captured profiles, flags and states as a no-argument function so they can be passed
 * where a Function0 is expected.
 */
class SceneProfileSheetLambda3(
    val firstProfile: KaScenePersonProfile,
    val secondProfile: KaScenePersonProfile,
    val firstFlag: Boolean,
    val secondFlag: Boolean,
    val firstState: MutableState<*>,
    val secondState: MutableState<*>,
    val thirdState: MutableState<*>,
    val fourthState: MutableState<*>,
    val fifthState: MutableState<*>
) : Function0<Any?> {
    override fun invoke(): Any? {
        // Arguments go through in declaration order; several share a type, so swapping two would
        // still compile.
        return sceneProfileSheetLambda3(
            firstProfile,
            secondProfile,
            firstFlag,
            secondFlag,
            firstState,
            secondState,
            thirdState,
            fourthState,
            fifthState
        )
    }
}
