/*
 * Exposes session state as a StateFlow plus calls to start, pause, export, save, collapse entries
 * and finish; start defaults to ZH to EN.
 */
package com.ka1.app.feature.listen

import android.net.Uri
import com.ka1.app.core.Lang
import kotlinx.coroutines.flow.StateFlow

interface ListenSessionController {
    val state: StateFlow<ListenUiState>
    fun start(from: Lang = Lang.ZH, to: Lang = Lang.EN)
    fun pause()
    suspend fun export(): Result<Uri?>
    suspend fun save(): Result<Unit?>
    fun toggleCollapsed(id: String)
    fun finishSession()
}
