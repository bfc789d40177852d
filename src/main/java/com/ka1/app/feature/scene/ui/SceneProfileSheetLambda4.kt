package com.ka1.app.feature.scene.ui

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import com.ka1.app.feature.scene.core.KaScenePersonProfile
import com.ka1.app.ui.theme.KaPalette

/**
 * Wraps the captured sheet values as a one-argument function whose argument is the list scope.
 */
class SceneProfileSheetLambda4(
    val mode: SceneProfileMode,
    val pair: Pair<*, *>,
    val palette: KaPalette,
    val firstState: MutableState<*>,
    val secondState: MutableState<*>,
    val thirdState: MutableState<*>,
    val fourthState: MutableState<*>,
    val fifthState: MutableState<*>,
    val sixthState: MutableState<*>,
    val seventhState: MutableState<*>,
    val firstProfile: KaScenePersonProfile,
    val secondProfile: KaScenePersonProfile,
    val firstFlag: Boolean,
    val secondFlag: Boolean,
    val onValue: Function1<*, *>,
    val onAction: Function0<*>
) : Function1<Any?, Any?> {
    override fun invoke(scope: Any?): Any? {
        // A null scope passes through, but a non-null argument that is not a LazyListScope throws
        // ClassCastException at the cast.
        return sceneProfileSheetLambda4(
            mode,
            pair,
            palette,
            firstState,
            secondState,
            thirdState,
            fourthState,
            fifthState,
            sixthState,
            seventhState,
            firstProfile,
            secondProfile,
            firstFlag,
            secondFlag,
            onValue,
            onAction,
            scope as LazyListScope?
        )
    }
}
