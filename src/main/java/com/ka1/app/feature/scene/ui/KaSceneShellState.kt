package com.ka1.app.feature.scene.ui

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * State shared by the scene screen and the top bar. Screen state reaches the top bar through
 * StateFlows; the top bar reaches the screen (menu, entries) through callback fields.
 */
class KaSceneShellState {
    /**
     * Starts null until the screen calls setTitle.
     */
    private val _sceneTitle = MutableStateFlow<String?>(null)
    val sceneTitle = _sceneTitle.asStateFlow()
    /**
     * Equal titles are dropped here, and StateFlow would drop them anyway, so collectors never see
     * a repeat.
     */
    fun setTitle(title: String?) { if (_sceneTitle.value != title) _sceneTitle.value = title }

    private val _intimacy = MutableStateFlow<Int?>(null)
    val intimacy = _intimacy.asStateFlow()
    fun setIntimacy(value: Int?) { if (_intimacy.value != value) _intimacy.value = value }

    /** Callback for a picked menu item ([KaSceneMenuAction]). */
    var onMenu: ((KaSceneMenuAction) -> Unit)? = null

    /**
     * Stays false until the screen reports a session.
     */
    private val _hasSession = MutableStateFlow(false)
    val hasSession = _hasSession.asStateFlow()
    fun setHasSession(value: Boolean) { if (_hasSession.value != value) _hasSession.value = value }

    /** Callback that opens Scene Context. */
    var onOpenContext: (() -> Unit)? = null
    /** Callback that opens the glossary. */
    var onOpenGlossary: (() -> Unit)? = null
    /** Callback that opens the memos. */
    var onOpenMemo: (() -> Unit)? = null

    /** Whether the multi-scene switcher is shown. */
    private val _showsSwitcher = MutableStateFlow(false)
    val showsSwitcher = _showsSwitcher.asStateFlow()
    /**
     * This setter writes without a check, but StateFlow still ignores an equal value.
     */
    fun setShowsSwitcher(value: Boolean) { _showsSwitcher.value = value }
}
