/*
 * Opens the offline language packs page from the Mine sheet, downloads the Korean pack through its
 * row's own button, then deletes it, checking after each step the status text that follows the row
 * title.
 */
package com.ka1.app.more

import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LanguagePackTest {
    /** A pack downloads (Chinese + its language), shows as downloaded, then deletes back to downloadable. */
    @Test
    fun downloadsListsAndDeletesPack() {
        val d = openFromMine("离线语言包", "packs-user@example.com")
        assertTrue(d.texts().toString(), d.waitFor { d.has("韩语 · 한국어") })
        d.clickIn("韩语", "下载")
        // windowed(2) pairs each text with the next one, so the status must sit right after the
        // row title.
        assertTrue(d.texts().toString(), d.waitFor { d.texts().windowed(2).any { it[0] == "韩语 · 한국어" && it[1] == "已下载" } })
        d.clickIn("韩语", "删除")
        assertTrue(d.texts().toString(), d.waitFor { d.texts().windowed(2).any { it[0] == "韩语 · 한국어" && it[1] == "约 30 MB" } })
    }
}
