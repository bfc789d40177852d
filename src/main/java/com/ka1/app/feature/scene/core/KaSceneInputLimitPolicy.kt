package com.ka1.app.feature.scene.core

/**
 * Pure policy for the scene input's character limit.
 *
 * It gives only two **pure checks**:
 * - [shouldShowCounter]: the character counter shows only once the input reaches **80%** (=800) of
 *   the limit;
 * - [isOverLimit]: more than 1000 is over the limit.
 */
object KaSceneInputLimitPolicy {

    const val maxInputCharacters = 1000

    /** Counter threshold = limit × 80%. */
    const val counterVisibleRatio = 0.8

    /** The "typed / limit" character counter shows only at or above 80%. */
    fun shouldShowCounter(characterCount: Int): Boolean {
        // 1000 × 0.8 = 800.0, so 800 characters shows the counter and 799 does not.
        return characterCount >= maxInputCharacters * counterVisibleRatio
    }

    /** Whether the input is over the limit. */
    fun isOverLimit(characterCount: Int): Boolean {
        // Exactly 1000 is still allowed; 1001 is over.
        return characterCount > maxInputCharacters
    }
}
