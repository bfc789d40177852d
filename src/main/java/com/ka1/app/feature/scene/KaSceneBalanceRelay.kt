package com.ka1.app.feature.scene

// The latest balance is shared within the process; null means unknown and is not shown.
class KaSceneBalanceRelay {
    /**
     * New instances start from the value any instance last applied in this process.
     */
    var latest: Int? = lastKnown
        private set
    var onChange: ((Int?) -> Unit)? = null

    fun apply(points: Int) {
        // Negative values are clamped, so -5 is stored as 0.
        val v = maxOf(points, 0)
        latest = v
        lastKnown = v
        onChange?.invoke(v)
    }

    companion object {
        @Volatile
        private var lastKnown: Int? = null
    }
}
