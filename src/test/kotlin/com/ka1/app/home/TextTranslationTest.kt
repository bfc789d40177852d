package com.ka1.app.home

import android.content.ClipData
import android.content.ClipboardManager
import androidx.lifecycle.viewModelScope
import com.ka1.app.core.Lang
import com.ka1.app.onDevice
import com.ka1.app.passWalkThrough
import com.ka1.app.signUp
import com.ka1.launcher.ScreenDriver
import com.ka1.stubs.StubServers
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Home's text mode from MainActivity down to the on-device stand-in translator and the stand-in backend. */
@RunWith(RobolectricTestRunner::class)
class TextTranslationTest {
    private fun textMode(): ScreenDriver {
        val d = ScreenDriver.launch()
        if (d.activity.vm.user.value != null) d.activity.vm.logout() // AuthService outlives one test's app
        d.passWalkThrough() // the processing choice is left open: its buttons share labels with the mode pill
        d.click("文本翻译")
        assertTrue(d.texts().toString(), d.has("文字翻译"))
        return d
    }

    /** Records every value the on-screen result takes. */
    private fun ScreenDriver.results(): MutableList<String> = mutableListOf<String>().also { seen ->
        activity.vm.viewModelScope.launch { activity.vm.textResult.collect { seen += it } }
    }

    @Test
    fun typedTextIsTranslatedOnDeviceThenRefinedAndFiled() {
        val d = textMode()
        val vm = d.activity.vm
        val email = signUp("text", points = 20)
        val seen = d.results()
        d.type("Good morning", "text-input")
        assertTrue(d.waitFor { vm.textRefined.value })
        val literal = vm.textResult.value
        assertTrue(d.texts().toString(), d.waitFor { d.has(literal) && d.has(vm.textPolished.value) })
        assertEquals(d.onDevice("Good morning", Lang.EN, Lang.ZH), seen.first { it.isNotEmpty() })
        val left = StubServers.backend.userJson(email).getInt("scenePoints")
        assertEquals(left, vm.user.value?.scenePoints)
        assertTrue(d.texts().toString(), d.waitFor { d.has("消耗 ${20 - left} 译点") })
        val item = vm.history.value.first()
        assertEquals(listOf("Good morning", literal, Lang.EN, Lang.ZH), listOf(item.src, item.dst, item.from, item.to))
    }

    /** A refused refine (no points) says why and keeps the on-device translation, filing nothing. */
    @Test
    fun refusedRefineKeepsTheOnDeviceTranslation() {
        val d = textMode()
        val vm = d.activity.vm
        signUp("text", points = 0)
        d.type("See you", "text-input")
        assertTrue(d.texts().toString(), d.waitFor { d.has("译点不足") })
        assertTrue(d.texts().toString(), d.has(d.onDevice("See you", Lang.EN, Lang.ZH)))
        assertFalse(vm.textRefined.value)
        assertTrue(vm.history.value.isEmpty())
    }

    /** A paste fills the field and is asked at once; the next focus starts a fresh, empty question. */
    @Test
    fun pasteFillsTheFieldAndAnEmptyFieldTranslatesNothing() {
        RuntimeEnvironment.getApplication().getSystemService(ClipboardManager::class.java)!!
            .setPrimaryClip(ClipData.newPlainText("", "See you"))
        val d = textMode()
        val vm = d.activity.vm
        val translated = d.onDevice("See you", Lang.EN, Lang.ZH)
        d.click("粘贴")
        assertTrue(d.texts().toString(), d.waitFor { d.has(translated) })
        assertEquals("See you", vm.textInput.value)
        assertEquals("See you" to translated, vm.history.value.first().let { it.src to it.dst })
        val filed = vm.history.value.size
        d.type("", "text-input")
        d.idle(800)
        assertEquals(listOf("", "", false), listOf(vm.textInput.value, vm.textResult.value, vm.textLivePending.value))
        assertFalse(d.has(translated))
        assertEquals(filed, vm.history.value.size)
    }

    /** Edits within the pause restart it; a newer ask drops the translation still in flight; counts follow the field. */
    @Test
    fun onlyTheLatestTextIsTranslated() {
        val d = textMode()
        val vm = d.activity.vm
        val seen = d.results()
        val (hello, bye) = listOf("Hello there", "Bye now").map { d.onDevice(it, Lang.EN, Lang.ZH) }
        val filed = vm.history.value.size // the guest history may hold earlier tests' records
        d.type("你好 world", "text-input")
        assertTrue(d.texts().toString(), d.has("8 字") && d.has("中文 → 英语"))
        d.type("Hello there", "text-input") // each type idles 300 ms, inside the 500 ms pause
        assertEquals("", vm.textResult.value)
        assertTrue(d.waitFor { vm.textResult.value == hello })
        assertEquals(filed, vm.history.value.size) // typing alone files nothing without the cloud
        vm.ask("Bye")
        vm.ask("Bye now")
        assertTrue(d.waitFor { vm.textResult.value == bye })
        d.idle(300)
        assertEquals(listOf("", hello, bye), seen.distinct())
        assertEquals(listOf("Bye now"), vm.history.value.dropLast(filed).map { it.src })
    }
}
