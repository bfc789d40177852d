package com.ka1.app.pages

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import com.ka1.app.openSettings
import com.ka1.app.toggle
import com.ka1.launcher.ScreenDriver
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowChoreographer

/**
 * Page motion, in a class of its own: the 减少动效 it switches on stays saved, and another test
 * launched after it in the same JVM found the Mine sheet would not open.
 */
@RunWith(RobolectricTestRunner::class)
class PageMotionTest {
    private fun ScreenDriver.xOf(label: String): Float? = nodes().firstOrNull { n ->
        n.config.getOrNull(SemanticsProperties.Text)?.any { it.text == label } == true ||
            n.config.getOrNull(SemanticsProperties.ContentDescription)?.contains(label) == true
    }?.positionInRoot?.x

    /** Goes back from the open page and reads where Home's 我的 and the page's 减少动效 stand, frame by frame. */
    private fun ScreenDriver.backFrames(): List<Pair<Float?, Float?>> {
        activity.onBackPressedDispatcher.onBackPressed()
        return List(12) { idle(16); xOf("我的") to xOf("减少动效") }
    }

    /**
     * Back from a page uncovers Home from the left while the page slides out to the right (a
     * forward push would bring Home in from the right); with 减少动效 both only fade, in place. The
     * choreographer is paused, so frames run only as the driver advances the clock (otherwise
     * Robolectric runs a whole animation within one idle).
     */
    @Test
    fun backFromAPageSlidesBackUnlessMotionIsReduced() {
        ShadowChoreographer.setPaused(true)
        val d = ScreenDriver.launch()
        d.openSettings()
        d.idle(1000)
        val pageX = d.xOf("减少动效")!!
        val slid = d.backFrames()
        d.idle(1000)
        val homeX = d.xOf("我的")!!
        assertTrue(slid.toString(), slid.any { (home, _) -> home != null && home < homeX })
        assertTrue(slid.toString(), slid.any { (_, page) -> page != null && page > pageX })

        d.openSettings()
        d.toggle("减少动效")
        d.idle(1000)
        val faded = d.backFrames()
        assertTrue(faded.toString(), faded.all { (home, page) -> (home == null || home == homeX) && (page == null || page == pageX) })
        assertEquals(homeX, d.xOf("我的"))
    }
}
