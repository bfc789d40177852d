package com.ka1.app.home

import android.os.SystemClock
import android.view.MotionEvent
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import com.ka1.app.core.Lang
import com.ka1.app.feature.home.HomeLanguageAction
import com.ka1.app.passWalkThrough
import com.ka1.launcher.ScreenDriver
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Home's language pair, from MainActivity: the arrow, a pick of the other side's language and the drag swap it. */
@RunWith(RobolectricTestRunner::class)
class HomeLanguagePairTest {
    @Test
    fun arrowPickerAndDragSwapThePair() {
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

        // Dragged onto the other pill, the native pill glides there first, then the pair swaps.
        drag(d, "home-native-language", 120f)
        d.idle(32)
        assertEquals(Lang.ZH to Lang.EN, pair())
        assertTrue(d.waitFor { pair() == Lang.EN to Lang.ZH })
        // A drag away from the other pill settles back without a swap.
        drag(d, "home-native-language", -120f)
        d.idle(600)
        assertEquals(Lang.EN to Lang.ZH, pair())
    }

    /** Presses the node tagged [tag], moves [dx] px sideways in twelve steps and lifts. */
    private fun drag(d: ScreenDriver, tag: String, dx: Float) {
        val node = d.nodes().first { it.config.getOrNull(SemanticsProperties.TestTag) == tag }
        val start = node.boundsInWindow.center
        val down = SystemClock.uptimeMillis()
        fun send(action: Int, step: Int) {
            val event = MotionEvent.obtain(down, down + step * 16L, action, start.x + dx * step / 12, start.y, 0)
            d.activity.dispatchTouchEvent(event)
            event.recycle()
        }
        send(MotionEvent.ACTION_DOWN, 0)
        for (step in 1..12) send(MotionEvent.ACTION_MOVE, step)
        send(MotionEvent.ACTION_UP, 12)
    }
}
