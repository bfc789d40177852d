package com.ka1.app.net

import java.net.Inet4Address
import java.net.InetAddress

internal object DirectRoutePolicy {
    fun isReserved(address: InetAddress): Boolean {
        if (
            address.isLoopbackAddress ||
            address.isAnyLocalAddress ||
            address.isLinkLocalAddress ||
            address.isSiteLocalAddress
        ) return true

        // The special-purpose ranges below count as reserved too and are never direct-route targets.
        if (address is Inet4Address) {
            val bytes = address.address
            val first = bytes[0].toInt() and 0xFF
            val second = bytes[1].toInt() and 0xFF
            return first == 100 && second in 64..127 // 100.64.0.0/10
        }
        val bytes = address.address
        // Masking with 0xFE clears the low bit, so first bytes 0xFC and 0xFD both match; an empty
        // array yields false.
        return (bytes.firstOrNull()?.toInt()?.and(0xFE) == 0xFC) // fc00::/7
    }

    fun merge(
        system: List<InetAddress>,
        fixed: List<InetAddress>,
    ): List<InetAddress> {
        val safeSystem = system.filterNot { isReserved(it) }
        if (safeSystem.isEmpty() && fixed.isNotEmpty()) return fixed
        // If every system address is reserved and there is no fixed list, the unfiltered system
        // list is returned rather than an empty one.
        if (fixed.isEmpty()) return safeSystem.ifEmpty { system }
        return safeSystem + fixed.filterNot { safeSystem.contains(it) }
    }
}
