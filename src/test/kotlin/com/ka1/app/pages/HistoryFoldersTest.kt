/*
 * Walks the history UI: a record pushed straight into the view model appears under 今天, is
 * favourited into a new folder named 旅行, and is then removed from that folder, with the view
 * model's folders and history checked after each step.
 */
package com.ka1.app.pages

import com.ka1.app.core.HistoryItem
import com.ka1.app.core.Lang
import com.ka1.launcher.ScreenDriver
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HistoryFoldersTest {
    /** A record is favourited into a new folder from its day, then removed from that folder. */
    @Test
    fun favouriteIntoNewFolderThenRemove() {
        val d = ScreenDriver.launch()
        val vm = d.activity.vm
        vm.pushHistory(HistoryItem(Lang.ZH, Lang.EN, "你好", "Hello"))
        d.click("历史记录")
        assertTrue(d.texts().toString(), d.waitFor { d.has("今天") })
        d.click("今天")
        assertTrue(d.texts().toString(), d.waitFor { d.has("Hello") })
        d.click("收藏")
        d.type("旅行", "收藏夹名称")
        d.click("新建收藏夹并收藏")
        assertEquals(listOf("你好"), vm.folders.value.single { it.name == "旅行" }.items.map { it.src })
        d.click("返回")
        d.click("收藏")
        d.click("旅行")
        assertTrue(d.waitFor { d.has("移出") })
        d.click("移出")
        assertTrue(vm.folders.value.single { it.name == "旅行" }.items.isEmpty())
        // Removing a record from a folder leaves the history record itself in place.
        assertEquals(1, vm.history.value.size)
    }
}
