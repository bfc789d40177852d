/*
 * Shares the listen transcript from the top bar. The action passes its holders to
 * shareListenFromTopBar, which checks for content, exports it in a coroutine and then opens a
 * chooser. listenActionNoticeState carries the progress and error notices, and its generation ties
 * each export result to the tap that started it.
 */
package com.ka1.app.feature.home

import android.content.Context
import android.content.Intent
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.ka1.app.feature.listen.ListenSessionController
import com.ka1.app.feature.listen.ListenUiState
import com.ka1.app.feature.listen.hasMeaningfulListenEntries
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class ShareListenFromTopBarAction(
    private val scope: CoroutineScope,
    private val listenState: State<ListenUiState>,
    private val listenActionNoticeState: MutableState<ListenActionNoticeState>,
    private val listenController: ListenSessionController,
    private val context: Context,
) : () -> Unit {
    override fun invoke() = shareListenFromTopBar(
        scope, listenState, listenActionNoticeState, listenController, context
    )
}

/**
 * Writes the session to a .txt file and offers its content URI to the system share sheet, with
 * read permission granted to the receiving app.
 */
internal fun shareListenFromTopBar(
    scope: CoroutineScope,
    listenState: State<ListenUiState>,
    listenActionNoticeState: MutableState<ListenActionNoticeState>,
    listenController: ListenSessionController,
    context: Context,
) {
    // Each tap claims the next generation, so 4 becomes 5, and every notice this call writes
    // carries 5.
    val generation = listenActionNoticeState.value.generation + 1
    if (!listenState.value.entries.hasMeaningfulListenEntries()) {
        listenActionNoticeState.value = ListenActionNoticeState(generation, "还没有可分享的内容")
        return
    }
    // Writing the new generation with no notice clears any old message and makes any earlier save
    // or export still in flight stale.
    listenActionNoticeState.value = ListenActionNoticeState(generation)
    scope.launch {
        val exported = listenController.export()
        // If another action or finishListenSession moved the generation on in the meantime, this
        // result is dropped with no notice and no share sheet.
        if (listenActionNoticeState.value.generation != generation) return@launch
        val uri = exported.getOrNull()
        if (uri == null) {
            // A failure without a message gets the fallback reason text.
            val reason = exported.exceptionOrNull()?.message ?: "未知错误"
            listenActionNoticeState.value = ListenActionNoticeState(generation, "导出失败：$reason")
            return@launch
        }
        val send = Intent(Intent.ACTION_SEND)
            .setType("text/plain")
            .putExtra(Intent.EXTRA_STREAM, uri)
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        context.startActivity(Intent.createChooser(send, "分享聆听记录"))
    }
}
