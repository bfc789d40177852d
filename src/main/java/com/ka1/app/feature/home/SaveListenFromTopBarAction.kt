package com.ka1.app.feature.home

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.ka1.app.feature.listen.ListenSessionController
import com.ka1.app.feature.listen.ListenUiState
import kotlinx.coroutines.CoroutineScope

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
