package com.ka1.app.feature.home

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.ka1.app.feature.listen.ListenSessionController
import com.ka1.app.feature.listen.ListenUiState
import kotlinx.coroutines.CoroutineScope

/**
 * Top-bar share callback. It forwards live State holders and the Context that saveListenFromTopBar
 * does not get, both passed straight to shareListenFromTopBar.
 */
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
