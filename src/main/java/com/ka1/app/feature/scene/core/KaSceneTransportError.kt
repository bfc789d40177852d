/*
 * Sorts transport failures into categories, and isOffline splits them: the six connection, host,
 * DNS and TLS failures count as offline, while TimedOut and Other do not.
 */
package com.ka1.app.feature.scene.core

/** Transport error categories. */
enum class KaSceneTransportError {
    NotConnected,
    ConnectionLost,
    HostNotFound,
    CannotConnect,
    DnsFailed,
    TlsFailed,
    TimedOut,
    Other,
    ;

    val isOffline: Boolean
        get() =
            when (this) {
                NotConnected,
                ConnectionLost,
                HostNotFound,
                CannotConnect,
                DnsFailed,
                TlsFailed,
                -> true
                TimedOut,
                Other,
                -> false
            }
}
