package com.ka1.app.feature.scene.core

import com.ka1.app.core.Lang
import java.util.Locale

/**
 * 语言策略：场景内「我的语言 / 对方语言」的锚定。
 *
 * - 若两种语言之一等于界面语言，则它当「我的语言」，另一种当「对方语言」；
 *   都不等于界面语言时按传入顺序不变。
 * - 界面语言从偏好语言标签列表中取第一个可识别的两字母代码，默认 ZH。
 *
 * 纯函数、无 IO。
 */
object KaSceneLanguageAnchor {

    /** 谁给哪种语言的指派结果。 */
    data class Pair(
        /** 当「我的语言」的。 */
        val my: Lang,
        /** 当「对方语言」的。 */
        val peer: Lang,
    )

    fun resolve(native: Lang, foreign: Lang, uiLanguage: Lang): Pair {
        /**
         * Checked before foreign, so when both languages equal the UI language, native becomes
         * "my".
         */
        if (native == uiLanguage) return Pair(native, foreign)
        if (foreign == uiLanguage) return Pair(foreign, native)
        return Pair(native, foreign)
    }

    /** 按偏好语言标签的前两位（小写）匹配 [Lang]；无匹配时为 [Lang.ZH]。 */
    fun uiLanguage(preferred: List<String> = listOf(Locale.getDefault().toLanguageTag())): Lang {
        for (tag in preferred) {
            // Only the first two characters are matched, e.g. "zh-Hant" gives "zh"; an empty list
            // falls through to ZH.
            val lang = Lang.byCode(tag.take(2).lowercase())
            if (lang != null) return lang
        }
        return Lang.ZH
    }
}
