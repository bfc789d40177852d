/*
 * Signs up, opens 我的音色 from the V button, records a sample, uploads it to build a voice, and
 * renames that voice, checking the user's voices in the view model.
 */
package com.ka1.app.pages

import com.ka1.app.signUp
import com.ka1.launcher.ScreenDriver
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class VoiceCloneTest {
    /** Record a sample with AudioRecord, build a voice from it, rename it. */
    @Test
    fun cloneAndRenameVoice() {
        val d = ScreenDriver.launch()
        val vm = d.activity.vm
        val email = signUp("voice")
        assertTrue(d.waitFor { vm.user.value?.email == email })
        d.click("V")
        assertTrue(d.waitFor { d.has("我的音色") })
        d.click("我的音色")
        d.click("开始录音")
        assertTrue(d.texts().toString(), d.waitFor { d.has("停止录音") })
        // Lets the recording run for 500 ms of clock before stopping.
        d.idle(500)
        d.click("停止录音")
        assertTrue(d.waitFor { d.has("上传并建立音色") })
        d.click("上传并建立音色")
        assertTrue(d.texts().toString(), d.waitFor { vm.user.value?.voices?.size == 1 && d.has("使用中") })
        d.click("重命名")
        d.type("商务女声", "新名称")
        d.click("保存")
        assertTrue(d.waitFor { vm.user.value?.voices?.single()?.name == "商务女声" && d.has("商务女声") })
        // Logs out so the signed-in user does not carry into later tests.
        vm.logout()
    }
}
