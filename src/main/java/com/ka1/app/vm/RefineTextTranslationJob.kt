package com.ka1.app.vm

import androidx.lifecycle.viewModelScope

import com.ka1.app.auth.AuthService
import com.ka1.app.core.Lang

import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

// Background refine of a text translation: the refined result writes back the literal and polished
// variants; a failure shows a notice and leaves the literal result as it is.
internal suspend fun AppViewModel.refineTextTranslationJob(text: String, from: Lang, to: Lang) {
    try {
        val res = AuthService.translateTextCloud(text, from, to)
        // A job cancelled while the call was pending returns without writing results, but finally
        // still clears translating.
        if (!coroutineContext.isActive) return
        if (res != null) {
            _textResult.value = res.literal
            // Literal vs natural variants: the natural one is written only when it is not blank and
            // differs from the literal, else the polished text is empty.
            _textPolished.value = if (res.natural.isNotBlank() && res.natural != res.literal) res.natural else ""
            _textRefined.value = true
            _textLivePending.value = false
            refreshUsage()
            // When points were spent, a delayed notice tells how many.
            if (res.spentPoints > 0) {
                val spent = res.spentPoints
                // spent is captured first. The delayed notice runs on viewModelScope, so
                // cancelling this job does not cancel it.
                viewModelScope.launch { delay(350); showTextNotice("精准翻译 · 消耗 $spent 译点") }
            }
            // The refined result goes into the text history.
            commitTextHistory(from, to, text, res.literal)
        } else {
            // Refine failed: the error message, if any, is shown; the literal result stays.
            AuthService.lastError?.takeIf { it.isNotBlank() }?.let { showTextNotice(it, true) }
        }
    } finally {
        // This runs on success, failure and cancellation, so translating never stays true.
        _translating.value = false
    }
}
