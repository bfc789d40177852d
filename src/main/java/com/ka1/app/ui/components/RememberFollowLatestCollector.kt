/*
 * Applies start and stop following signals from a flow of flag pairs to a FollowLatestState.
 */
package com.ka1.app.ui.components

import kotlinx.coroutines.flow.FlowCollector

internal class RememberFollowLatestCollector(
    private val state: FollowLatestState,
) : FlowCollector<Pair<Boolean, Boolean>> {
    override suspend fun emit(value: Pair<Boolean, Boolean>) {
        val (startFollowing, stopFollowing) = value
        // Start wins when both flags are true, and resuming clears the new-below marker; both
        // false leaves the state unchanged.
        if (startFollowing) {
            state.following = true
            state.hasNewBelow = false
        } else if (stopFollowing) {
            state.following = false
        }
    }
}
