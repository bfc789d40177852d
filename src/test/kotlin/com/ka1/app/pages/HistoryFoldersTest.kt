package com.ka1.app.pages

import com.ka1.app.core.HistoryItem
import com.ka1.app.core.Lang
import com.ka1.launcher.ScreenDriver
import androidx.compose.ui.semantics.getOrNull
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
        run {
            val n = d.nodes().first { it.config.getOrNull(androidx.compose.ui.semantics.SemanticsProperties.Text)?.any { t -> t.text == "今天" } == true }
            var p: androidx.compose.ui.semantics.SemanticsNode? = n
            while (p != null) { println("DBG node ${p.id} ${p.config}"); p = p.parent }
        }
        d.click("收藏")
        d.idle(1000)
        println("DBG tab " + d.texts())
        d.click("历史")
        d.idle(500)
        d.click("今天")
        d.idle(1000)
        println("DBG after " + d.texts())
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
        assertEquals(1, vm.history.value.size)
    }
}
