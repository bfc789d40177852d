package com.ka1.app.home

import android.os.SystemClock
import android.view.MotionEvent
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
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
 * Home's language pair, from MainActivity: the arrow, a pick of the other side's language and a
 * drag of one pill onto the other swap it. The choreographer is paused, so frames follow the
 * driver's clock: an open popup asks for a frame each frame, which an unpaused Robolectric
 * choreographer runs without end.
 */
@RunWith(RobolectricTestRunner::class)
class HomeLanguagePairTest {
    @Test
    fun arrowPickAndDragSwapThePair() {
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
        // Dragging the left pill onto the right one swaps them too. A touch, unlike a semantics
        // click, is taken by the walk-through's scrim until its last card is answered.
        d.click("本地")
        fun center(tag: String) = d.nodes().first { it.config.getOrNull(SemanticsProperties.TestTag) == tag }.boundsInWindow.center
        val from = center("home-native-language")
        val to = center("home-foreign-language")
        val start = SystemClock.uptimeMillis()
        fun touch(action: Int, part: Float) {
            val event = MotionEvent.obtain(start, SystemClock.uptimeMillis(), action, from.x + (to.x - from.x) * part, from.y, 0)
            d.activity.window.decorView.dispatchTouchEvent(event)
            event.recycle()
            d.idle(16)
        }
        touch(MotionEvent.ACTION_DOWN, 0f)
        for (i in 1..8) touch(MotionEvent.ACTION_MOVE, i / 8f)
        touch(MotionEvent.ACTION_UP, 1f)
        d.idle(1000)
        assertEquals(Lang.EN to Lang.ZH, pair())
    }
}
