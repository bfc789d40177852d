package com.ka1.app.feature.scene.core

/**
 * Storage-card decisions — pure value functions on [KaSceneStorageUsage].
 *
 * The card tracks two limits (bytes and session count). Bytes and sessionCount
 * live on different scales, so the fill ratio is whichever limit is closer to
 * its wall, and the shown figures come from that binding limit.
 */
public object KaSceneStorageCardPolicy {

    /** Which resource is the binding one. */
    public enum class Driver {
        /** The byte ratio is at least as high as the count ratio. */
        Bytes,

        /** The session-count ratio is the higher one. */
        SessionCount,
        ;
    }

    /** 0..1 fill of the card — whichever limit is closer to its wall. */
    public fun fillRatio(usage: KaSceneStorageUsage): Double = minOf(1.0, maxOf(0.0, maxOf(usage.byteRatio, usage.countRatio)))

    /** Which limit is binding. Ties read as [Driver.Bytes]. */
    public fun driver(usage: KaSceneStorageUsage): Driver = when {
        // Strict comparison, so equal ratios pick Bytes. With byteRatio 0.8 and countRatio 0.8,
        // byte figures are shown.
        usage.countRatio > usage.byteRatio -> Driver.SessionCount
        else -> Driver.Bytes
    }

    /** The card's banding — [Level.Full] takes precedence over [Level.Warning]. */
    public fun level(usage: KaSceneStorageUsage): Level {
        val ratio = fillRatio(usage)
        return when {
            // fillRatio clamps to 1.0, so any overshoot, such as a ratio of 1.3, lands here. This
            // check comes before the warning band, so Full wins.
            ratio >= 1.0 -> Level.Full
            ratio >= usage.limits.warningRatio -> Level.Warning
            else -> Level.Normal
        }
    }

    /** "Clear" only means something once there is something to clear. */
    public fun canClear(usage: KaSceneStorageUsage): Boolean = usage.totalMessageCount > 0

    /** The binding quantity, formatted. */
    public fun usedText(usage: KaSceneStorageUsage): String = when (driver(usage)) {
        // usedText and capacityText switch on the same driver, so both figures share one unit,
        // e.g. "12" of "50" sessions.
        Driver.Bytes -> KaSceneStorageLimitPolicy.formatBytes(usage.totalBytes)
        Driver.SessionCount -> "${usage.sessionCount}"
    }

    /** The binding limit's capacity, formatted alongside [usedText]. */
    public fun capacityText(usage: KaSceneStorageUsage): String = when (driver(usage)) {
        Driver.Bytes -> KaSceneStorageLimitPolicy.formatBytes(usage.limits.maxTotalBytes)
        Driver.SessionCount -> "${usage.limits.maxSessionCount}"
    }

    /** Three-way card state. */
    public enum class Level { Normal, Warning, Full }
}
