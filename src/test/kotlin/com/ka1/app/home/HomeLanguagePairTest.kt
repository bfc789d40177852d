package com.ka1.app.home

import com.ka1.app.core.Lang
import com.ka1.app.feature.home.HomeLanguageAction
import com.ka1.app.passWalkThrough
import com.ka1.launcher.ScreenDriver
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Home's language pair, from MainActivity: the arrow and a pick of the other side's language swap it. */
@RunWith(RobolectricTestRunner::class)
class HomeLanguagePairTest {
    @Test
    fun arrowAndPickSwapThePair() {
        val d = ScreenDriver.launch()
        d.passWalkThrough()
        val vm = d.activity.vm
        fun pair() = vm.nativeLanguage.value to vm.foreignLanguage.value
        d.click("home-swap-languages")
        assertEquals(Lang.EN to Lang.ZH, pair())
        // The picker is a popup the driver can't open under Robolectric; its rows call updateLanguages,
        // where the other side's language swaps the pair.
        vm.updateLanguages(HomeLanguageAction.SelectTarget(Lang.EN))
        assertEquals(Lang.ZH to Lang.EN, pair())
    }
}
