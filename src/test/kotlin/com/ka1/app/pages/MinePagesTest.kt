package com.ka1.app.pages

import com.ka1.app.more.scrollTo
import com.ka1.app.openMine
import com.ka1.app.ui.theme.ThemeSkin
import com.ka1.launcher.ScreenDriver
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MinePagesTest {
    /** Each page opens from its row in the Mine sheet and back returns home; Settings keeps the skin. */
    @Test
    fun pagesOpenFromMineAndGoBack() {
        val d = ScreenDriver.launch()
        val vm = d.activity.vm
        d.idle()
        val pages = listOf("登录 / 注册" to "立即登录", "我的音色" to "开始录音", "设置" to "减少动效", "用户协议" to "服务内容", "隐私政策" to "账号信息")
        for ((row, shown) in pages) {
            d.openMine()
            // Rows below the fold: scroll the sheet.
            d.scrollTo(row)
            assertTrue(d.texts().toString(), d.waitFor { d.has(row) })
            d.click(row)
            assertTrue(row, d.waitFor { d.has(shown) })
            if (row == "设置") {
                d.click("多巴胺泡泡糖")
                assertEquals(ThemeSkin.DOPAMINE_CANDY, vm.themeSkin.value)
            }
            d.click("返回")
            assertTrue(row, d.waitFor { !d.has(shown) && d.has("历史记录") })
        }
    }
}
