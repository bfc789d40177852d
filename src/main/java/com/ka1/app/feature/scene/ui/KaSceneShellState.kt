package com.ka1.app.feature.scene.ui

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * 씬 화면과 상단바가 공유하는 상태.
 * 화면 상태 → 상단바 는 StateFlow 로, 상단바 → 화면(메뉴·진입) 은 콜백 필드로.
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

    /** 메뉴 항목([KaSceneMenuAction]) 선택 콜백. */
    var onMenu: ((KaSceneMenuAction) -> Unit)? = null

    /**
     * Stays false until the screen reports a session.
     */
    private val _hasSession = MutableStateFlow(false)
    val hasSession = _hasSession.asStateFlow()
    fun setHasSession(value: Boolean) { if (_hasSession.value != value) _hasSession.value = value }

    /** Scene Context 진입 콜백. */
    var onOpenContext: (() -> Unit)? = null
    /** 용어집 진입 콜백. */
    var onOpenGlossary: (() -> Unit)? = null
    /** 메모 진입 콜백. */
    var onOpenMemo: (() -> Unit)? = null

    /** 멀티 씬 스위처 표시 여부. */
    private val _showsSwitcher = MutableStateFlow(false)
    val showsSwitcher = _showsSwitcher.asStateFlow()
    /**
     * This setter writes without a check, but StateFlow still ignores an equal value.
     */
    fun setShowsSwitcher(value: Boolean) { _showsSwitcher.value = value }
}
