package com.ka1.app.vm

import kotlinx.coroutines.flow.FlowCollector

/**
 * Network watch: follows the network state and, when the connection drops, switches cloud mode to
 * offline by itself.
 */
internal class CloudModeAutoOffline(private val model: AppViewModel) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        val online = value
        // Switches only when going offline while cloud mode is on, listening is active and
        // auto-offline is enabled. Online emissions do nothing.
        if (!online && model._cloudMode.value && model._listening.value && model.autoOffline) {
            model.autoSwitchOffline()
        }
    }
}
