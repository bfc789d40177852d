package com.ka1.app.feature.home

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.ka1.app.feature.listen.ListenSessionController
import com.ka1.app.feature.listen.ListenUiState
import com.ka1.app.feature.listen.hasMeaningfulListenEntries
import com.ka1.app.feature.listen.resolveListenExitSavePolicy
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Top-bar save callback. It forwards the State holders themselves, not values read when this
 * object was built, so saveListenFromTopBar gets the live holders.
 */
internal class SaveListenFromTopBarAction(
    private val scope: CoroutineScope,
    private val listenState: State<ListenUiState>,
    private val listenActionNoticeState: MutableState<ListenActionNoticeState>,
    private val listenController: ListenSessionController,
) : () -> Unit {
    override fun invoke() = saveListenFromTopBar(
        scope, listenState, listenActionNoticeState, listenController
    )
}

/**
 * Saves the session to history. Each call takes a new notice generation; a result that returns
 * after a newer action (or the end of the session) is dropped.
 */
internal fun saveListenFromTopBar(
    scope: CoroutineScope,
    listenState: State<ListenUiState>,
    listenActionNoticeState: MutableState<ListenActionNoticeState>,
    listenController: ListenSessionController,
) {
    val generation = listenActionNoticeState.value.generation + 1
    if (!listenState.value.entries.hasMeaningfulListenEntries()) {
        listenActionNoticeState.value = ListenActionNoticeState(generation, "还没有可保存的内容")
        return
    }
    listenActionNoticeState.value = ListenActionNoticeState(generation, "正在保存…")
    scope.launch {
        val saved = listenController.save()
        if (listenActionNoticeState.value.generation != generation) return@launch
        listenActionNoticeState.value = ListenActionNoticeState(
            generation,
            // The exit policy has no notice for a finished save and the failure text otherwise.
            resolveListenExitSavePolicy(saved).notice ?: "已保存到历史记录",
        )
    }
}
