package com.ka1.app.core

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Process-wide connectivity signal. Registers a network callback via
 * [ConnectivityManager.registerNetworkCallback] and exposes the result
 * as a [StateFlow].
 */
object NetworkMonitor {

    /**
     * Starts true so readers before bind() see online rather than offline; bind() overwrites it
     * with the seeded value.
     */
    private val _isOnline = MutableStateFlow(true) // assume online until told otherwise
    val isOnline: StateFlow<Boolean> = _isOnline.asStateFlow()

    val isOffline: Boolean
        get() = !_isOnline.value

    private var bound = false

    fun bind(context: Context) {
        // Later calls return here, so only one callback is ever registered per process.
        if (bound) return
        bound = true
        // The application context is used because the registered callback lives as long as the
        // process.
        val cm = context.applicationContext
            .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

        // Seed the current state before any callback fires.
        val active = cm.activeNetwork
        val caps = active?.let { cm.getNetworkCapabilities(it) }
        // The seed needs a validated network. No active network, or no capabilities, seeds
        // offline.
        _isOnline.value = caps?.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED) == true

        val request = NetworkRequest.Builder()
            .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            .build()

        cm.registerNetworkCallback(request, object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) {
                // Set as soon as any network with the internet capability appears, without waiting
                // for validation.
                _isOnline.value = true
            }

            // Losing one network need not mean offline, so the state comes from whatever network
            // is active now.
            override fun onLost(network: Network) {
                // Re-check what's actually active now (another network may still exist).
                val stillUp = cm.activeNetwork
                    ?.let { cm.getNetworkCapabilities(it) }
                    ?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) == true
                _isOnline.value = stillUp
            }

            override fun onUnavailable() {
                _isOnline.value = false
            }
        })
    }
}
