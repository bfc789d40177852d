/*
 * Top bar state for listen mode, holding the language pair, recording and entries flags and font
 * scale. It defaults to ZH and EN.
 */
package com.ka1.app.feature.home

import com.ka1.app.core.Lang
import com.ka1.app.feature.listen.ListenFontScale

data class HomeListenTopBarState(
    val source: Lang = Lang.ZH,
    val target: Lang = Lang.EN,
    val recording: Boolean = false,
    val hasEntries: Boolean = false,
    val fontScale: ListenFontScale = ListenFontScale.Standard,
)
