package com.ka1.app.feature.listen

import android.net.Uri
import com.ka1.app.core.Lang
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update

/**
 * The app's listen session: every change goes through [ListenSessionReducer]; the capture port
 * feeds partials and translated sentences, and the session is saved to history or exported.
 */
class DefaultListenSessionController(
    private val port: ListenCapturePort,
    private val store: ListenHistoryStore,
    private val exporter: ListenSessionExporter,
) : ListenSessionActions {
    private val mutableState = MutableStateFlow(ListenUiState())
    override val state: StateFlow<ListenUiState> = mutableState

    /** Content as of the last successful save; an equal fingerprint means nothing new to save. */
    private var savedFingerprint = emptyList<ListenEntryContentFingerprint>()

    private fun dispatch(action: ListenAction) = mutableState.update { ListenSessionReducer.reduce(it, action) }

    override fun start(from: Lang, to: Lang) {
        if (state.value.active) return
        dispatch(ListenAction.Start(from, to))
        // A capture that stops on its own (error, lost connection) pauses the session.
        port.start(from, to, ::append, ::partial) { dispatch(ListenAction.Pause) }
    }

    override fun pause() {
        port.pause()
        dispatch(ListenAction.Pause)
    }

    override fun partial(text: String) = dispatch(ListenAction.Partial(text))

    override fun append(source: String, translated: String) = dispatch(ListenAction.Append(source, translated))

    override fun cycleFontScale() = dispatch(ListenAction.CycleFontScale)

    override fun toggleCollapsed(id: String) = dispatch(ListenAction.ToggleCollapsed(id))

    override fun finishSession() {
        if (state.value.active) port.pause()
        dispatch(ListenAction.FinishSession)
        savedFingerprint = emptyList()
    }

    /** Success with null when nothing changed since the last save; only unsaved entries are stored. */
    override suspend fun save(): Result<Unit?> {
        val entries = state.value.entries
        val fingerprint = listenSessionContentFingerprint(entries)
        if (fingerprint == savedFingerprint) return Result.success(null)
        val fresh = entries.filterNot { ListenEntryContentFingerprint(it.source, it.translated) in savedFingerprint }
        return store.save(fresh).map { savedFingerprint = fingerprint }
    }

    override suspend fun export(): Result<Uri?> = exporter.export(state.value.entries)
}
