package com.ka1.app.vm

import androidx.lifecycle.viewModelScope

import com.ka1.app.auth.AuthService
import com.ka1.app.core.Lang

import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

// 文案精修后台任务：精译到来后回写 literal 与 polished 变体；失败时提示但不影响直译结果。
internal suspend fun AppViewModel.refineTextTranslationJob(text: String, from: Lang, to: Lang) {
    try {
        val res = AuthService.translateTextCloud(text, from, to)
        // A job cancelled while the call was pending returns without writing results, but finally
        // still clears translating.
        if (!coroutineContext.isActive) return
        if (res != null) {
            _textResult.value = res.literal
            // 直译 vs 自然两个变体：仅当自然译文非空且与直译不同才写入，否则为空。
            _textPolished.value = if (res.natural.isNotBlank() && res.natural != res.literal) res.natural else ""
            _textRefined.value = true
            _textLivePending.value = false
            refreshUsage()
            // 有消耗时延迟提示实际消耗的译点。
            if (res.spentPoints > 0) {
                val spent = res.spentPoints
                // spent is captured first. The delayed notice runs on viewModelScope, so
                // cancelling this job does not cancel it.
                viewModelScope.launch { delay(350); showTextNotice("精准翻译 · 消耗 $spent 译点") }
            }
            // 精译结果写入文本历史。
            commitTextHistory(from, to, text, res.literal)
        } else {
            // 精译失败：有错误信息则提示，直译结果保留。
            AuthService.lastError?.takeIf { it.isNotBlank() }?.let { showTextNotice(it, true) }
        }
    } finally {
        // This runs on success, failure and cancellation, so translating never stays true.
        _translating.value = false
    }
}
