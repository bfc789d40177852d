package com.ka1.app.feature.scene.ui

import androidx.compose.runtime.MutableState
import com.ka1.app.feature.scene.core.KaScenePersonProfile

/**
 * Wraps the captured profiles, flags and states as a no-argument function so they can be passed
 * where a Function0 is expected.
 */
class SceneProfileResultBuilder(
    val myBefore: KaScenePersonProfile,
    val peerBefore: KaScenePersonProfile,
    val followsBefore: Boolean,
    val matBefore: Boolean,
    val myState: MutableState<*>,
    val peerState: MutableState<*>,
    val followsState: MutableState<*>,
    val swapState: MutableState<*>,
    val matState: MutableState<*>
) : Function0<Any?> {
    override fun invoke(): Any? {
        // Arguments go through in declaration order; several share a type, so swapping two would
        // still compile.
        return buildSceneProfileResult(
            myBefore,
            peerBefore,
            followsBefore,
            matBefore,
            myState,
            peerState,
            followsState,
            swapState,
            matState
        )
    }
}
