package com.ka1.app.feature.home

import com.ka1.app.core.Lang

/**
 * Home screen only requires both sides to be different languages.
 */
data class HomeLanguageState(
    val source: Lang,
    val target: Lang,
) {
    /**
     * Building a state with equal sides throws IllegalArgumentException; use Swap instead.
     */
    init {
        require(source != target) { "首页两侧语言不能相同" }
    }
}
