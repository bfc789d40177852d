/*
 * Lazy-list item that decides from the swap flag which language of the pair is mine and which is
 * the peer's. It then shows the swap content in a card block.
 */
package com.ka1.app.feature.scene.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.ka1.app.core.Lang
import com.ka1.app.ui.theme.KaPalette

internal class SceneProfileSheetSwapItem(
    private val languagePair: Pair<Lang, Lang>,
    private val wantsSwap: MutableState<Boolean>,
    private val p: KaPalette
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // A swap exchanges which language of the pair is mine and which is the peer's
        val myLang = if (wantsSwap.value) languagePair.second else languagePair.first
        // Example: the pair (A, B) with wantsSwap true gives myLang B and peerLang A. With
        // wantsSwap false they stay A and B.
        val peerLang = if (wantsSwap.value) languagePair.first else languagePair.second
        SceneCardBlock("方向判断和「意思/译文」的左右都由它决定") {
            SceneProfileSheetSectionContent(p, myLang, peerLang, wantsSwap)()
        }
    }
}
