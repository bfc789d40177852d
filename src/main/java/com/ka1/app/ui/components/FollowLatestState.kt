/*
 * Compose-observable flags for whether a list follows its tail and whether new items sit below.
 */
package com.ka1.app.ui.components

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

class FollowLatestState {
    /**
     * Starts true, so a new list follows its latest items until a collector turns it off.
     */
    var following by mutableStateOf(true)

    var hasNewBelow by mutableStateOf(false)
}
