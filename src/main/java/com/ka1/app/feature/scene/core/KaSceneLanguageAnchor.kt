package com.ka1.app.feature.scene.core

import com.ka1.app.core.Lang
import java.util.Locale

/**
 * Language policy: anchoring "my language / the peer's language" within a scene.
 *
 * - If one of the two languages equals the UI language, it becomes "my language" and the other "the
 *   peer's language"; if neither equals the UI language, the order passed in stays.
 * - The UI language is the first recognizable two-letter code in the preferred language tags, ZH by
 *   default.
 *
 * Pure functions, no IO.
 */
object KaSceneLanguageAnchor {

    /** The result of assigning which language is whose. */
    data class Pair(
        /** The one taken as "my language". */
        val my: Lang,
        /** The one taken as "the peer's language". */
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

    /**
     * Matches [Lang] by the first two letters (lower case) of the preferred language tags;
     * [Lang.ZH] when none matches.
     */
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
