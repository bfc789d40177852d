package com.ka1.app.feature.packs

/**
 * PackState: the state of a language pack, changed by a PackEvent through reducePackState.
 *
 * Progress exists only in Downloading, so "progress while not downloading" cannot be expressed.
 */
sealed interface PackState {

    /** The default: never downloaded yet. */
    data object Missing : PackState

    /** Downloading: fraction is the progress in 0..1; NaN means the progress is unknown. */
    data class Downloading(val fraction: Float) : PackState

    /** Downloaded and ready to use. */
    data object Installed : PackState

    /** A download or deletion failed; reason describes why. */
    data class Failed(val reason: String) : PackState
}
