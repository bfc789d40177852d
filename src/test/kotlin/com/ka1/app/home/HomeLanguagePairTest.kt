package com.ka1.app.home

import com.ka1.app.core.Lang
import com.ka1.app.passWalkThrough
import com.ka1.launcher.ScreenDriver
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowChoreographer

/**
 * Home's language pair, from MainActivity: the arrow and a pick of the other side's language swap
 * it. The choreographer is paused, so frames follow the driver's clock: an open popup asks for a
 * frame each frame, which an unpaused Robolectric choreographer runs without end.
 */
@RunWith(RobolectricTestRunner::class)
class HomeLanguagePairTest {
    @Test
    fun arrowAndPickSwapThePair() {
        ShadowChoreographer.setPaused(true)
        val d = ScreenDriver.launch()
        d.passWalkThrough()
        val vm = d.activity.vm
        fun pair() = vm.nativeLanguage.value to vm.foreignLanguage.value
        d.click("home-swap-languages")
        assertEquals(Lang.EN to Lang.ZH, pair())
        // The picker is the app's own menu: languages under their A–Z initials.
        d.click("home-native-language")
        assertTrue(d.texts().toString(), d.texts().containsAll(listOf("A", "阿尔巴尼亚语", "B", "白俄罗斯语")))
        d.click("lang-zh")
        assertEquals(Lang.ZH to Lang.EN, pair())
        assertFalse(d.has("阿尔巴尼亚语"))
    }
}
