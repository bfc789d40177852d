package com.ka1.app.pages

import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntRect
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.LayoutDirection
import com.ka1.app.core.KaLog
import com.ka1.app.openSettings
import com.ka1.app.toggle
import com.ka1.app.ui.components.KaMenuAlign
import com.ka1.app.ui.components.KaMenuPositionProvider
import com.ka1.launcher.ScreenDriver
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class AppWideTest {
    /** The log records only once 开发者诊断 is switched on. */
    @Test
    fun diagnosticsSwitchDecidesWhatTheLogRecords() {
        val d = ScreenDriver.launch()
        d.openSettings()
        KaLog.log("诊断关闭时")
        d.toggle("开发者诊断")
        KaLog.log("诊断开启时")
        val recorded = ShadowLog.getLogsForTag("KA").map { it.msg }
        assertFalse(recorded.contains("诊断关闭时"))
        assertTrue(recorded.contains("诊断开启时"))
    }

    /**
     * The app's menus (the scene's 更多) open below their anchor, end-aligned and kept inside the
     * window, or above it when there is no room below (HomeLanguagePairTest opens one).
     */
    @Test
    fun menuPopupSitsByItsAnchor() {
        val provider = KaMenuPositionProvider(gapPx = 6, align = KaMenuAlign.End)
        val window = IntSize(400, 800)
        val menu = IntSize(200, 300)
        assertEquals(IntOffset(150, 106), provider.calculatePosition(IntRect(300, 50, 350, 100), window, LayoutDirection.Ltr, menu))
        assertEquals(IntOffset(150, 394), provider.calculatePosition(IntRect(300, 700, 350, 750), window, LayoutDirection.Ltr, menu))
        assertEquals(0, provider.calculatePosition(IntRect(0, 50, 50, 100), window, LayoutDirection.Ltr, menu).x)
    }
}
