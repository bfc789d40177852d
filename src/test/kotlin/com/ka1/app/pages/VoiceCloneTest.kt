package com.ka1.app.pages

import android.util.Base64
import com.ka1.app.auth.AuthService
import com.ka1.app.ui.screens.VoiceSampleRecorder
import com.ka1.launcher.ScreenDriver
import com.ka1.stubs.StubServers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class VoiceCloneTest {
    /** Record (or, where the host has no microphone, hand the same WAV to the vm), clone, rename. */
    @Test
    fun cloneAndRenameVoice() {
        val d = ScreenDriver.launch()
        val vm = d.activity.vm
        val email = "voice${System.nanoTime() % 1_000_000}@example.com"
        runBlocking {
            AuthService.sendCode(email)
            AuthService.register(email, "secret1", StubServers.backend.lastCode(email))
        }
        assertTrue(d.waitFor { vm.user.value?.email == email })
        d.click("V")
        assertTrue(d.waitFor { d.has("我的音色") })
        d.click("我的音色")
        d.click("开始录音")
        assertTrue(d.waitFor { d.has("停止录音") || d.has("无法打开麦克风") })
        if (d.has("停止录音")) {
            println("DBG recorded through AudioRecord")
            d.idle(500)
            d.click("停止录音")
            assertTrue(d.waitFor { d.has("上传并建立音色") })
            d.click("上传并建立音色")
        } else {
            val wav = VoiceSampleRecorder.wav(ByteArray(32_000))
            vm.cloneVoice("日常问候", Base64.encodeToString(wav, Base64.NO_WRAP), "wav") {}
        }
        assertTrue(d.texts().toString(), d.waitFor { vm.user.value?.voices?.size == 1 && d.has("使用中") })
        d.click("重命名")
        d.type("商务女声", "新名称")
        d.click("保存")
        assertTrue(d.waitFor { vm.user.value?.voices?.single()?.name == "商务女声" && d.has("商务女声") })
        vm.logout()
    }
}
