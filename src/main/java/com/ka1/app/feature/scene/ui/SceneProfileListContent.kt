package com.ka1.app.feature.scene.ui

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import com.ka1.app.feature.scene.core.KaScenePersonProfile
import com.ka1.app.ui.theme.KaPalette

/**
 * Wraps the captured sheet values as a one-argument function whose argument is the list scope.
 */
class SceneProfileListContent(
    val mode: SceneProfileMode,
    val pair: Pair<*, *>,
    val palette: KaPalette,
    val myState: MutableState<*>,
    val peerState: MutableState<*>,
    val followsState: MutableState<*>,
    val swapState: MutableState<*>,
    val matState: MutableState<*>,
    val myAgeState: MutableState<*>,
    val peerAgeState: MutableState<*>,
    val myBefore: KaScenePersonProfile,
    val peerBefore: KaScenePersonProfile,
    val followsBefore: Boolean,
    val matBefore: Boolean,
    val onSave: Function1<*, *>,
    val onCancel: Function0<*>
) : Function1<Any?, Any?> {
    override fun invoke(scope: Any?): Any? {
        // A null scope passes through, but a non-null argument that is not a LazyListScope throws
        // ClassCastException at the cast.
        return sceneProfileListContent(
            mode,
            pair,
            palette,
            myState,
            peerState,
            followsState,
            swapState,
            matState,
            myAgeState,
            peerAgeState,
            myBefore,
            peerBefore,
            followsBefore,
            matBefore,
            onSave,
            onCancel,
            scope as LazyListScope?
        )
    }
}
