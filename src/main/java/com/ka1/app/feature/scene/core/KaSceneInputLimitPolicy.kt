package com.ka1.app.feature.scene.core

/**
 * 场景输入字数上限的纯策略。
 *
 * 输出只有两个**纯判定**：
 * - [shouldShowCounter] —— 输入到达上限 **80%**(=800) 才显示字数计数；
 * - [isOverLimit] —— 超过 1000 即超限。
 */
object KaSceneInputLimitPolicy {

    const val maxInputCharacters = 1000

    /** 计数显示门槛 = 上限 × 80%。 */
    const val counterVisibleRatio = 0.8

    /** 到达或超过 80% 才显示「已输入 / 上限」字数计数。 */
    fun shouldShowCounter(characterCount: Int): Boolean {
        // 1000 × 0.8 = 800.0, so 800 characters shows the counter and 799 does not.
        return characterCount >= maxInputCharacters * counterVisibleRatio
    }

    /** 是否超上限。 */
    fun isOverLimit(characterCount: Int): Boolean {
        // Exactly 1000 is still allowed; 1001 is over.
        return characterCount > maxInputCharacters
    }
}
