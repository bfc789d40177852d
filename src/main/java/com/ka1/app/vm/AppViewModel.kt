package com.ka1.app.vm

import android.app.Application
import android.widget.Toast
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.ka1.app.asr.KaFarMicDirection
import com.ka1.app.asr.KaSonioxSentence
import com.ka1.app.asr.LocalBilingualResult
import com.ka1.app.asr.LocalBilingualSession
import com.ka1.app.asr.LocalDialogueAsr
import com.ka1.app.asr.SonioxAsr
import com.ka1.app.asr.WhisperBilingualDecoder
import com.ka1.app.asr.WhisperModelStore
import com.ka1.app.auth.AuthService
import com.ka1.app.auth.KaUser
import com.ka1.app.core.AvatarStore
import com.ka1.app.core.BannerMessage
import com.ka1.app.core.DialogueTurn
import com.ka1.app.core.Folder
import com.ka1.app.core.HistoryItem
import com.ka1.app.core.Lang
import com.ka1.app.core.NetworkMonitor
import com.ka1.app.core.Store
import com.ka1.app.feature.home.HomeLanguageAction
import com.ka1.app.feature.home.HomeLanguageReducer
import com.ka1.app.feature.home.HomeLanguageState
import com.ka1.app.feature.listen.AndroidListenSessionExporter
import com.ka1.app.feature.listen.DefaultListenSessionController
import com.ka1.app.translate.MlKitTranslator
import com.ka1.app.tts.Speaker
import com.ka1.app.ui.theme.ThemeSkin
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

/**
 * The app's one view model: language pair, processing mode, dialogue turns, text and listen state,
 * history and the signed-in user. Flows named with a leading underscore are written by the vm/
 * helpers beside this file, so they stay internal rather than private.
 */
class AppViewModel(app: Application) : AndroidViewModel(app) {

    enum class AutoPlaySide { Off, Foreign, Native }

    // Core
    val store = Store(app)
    val translator = MlKitTranslator()
    val user: StateFlow<KaUser?> = AuthService.user
    internal val _banner = MutableStateFlow<BannerMessage?>(null)
    val banner: StateFlow<BannerMessage?> = _banner
    internal val _darkScheme = MutableStateFlow(false)
    val darkScheme: StateFlow<Boolean> = _darkScheme
    /** Set by MainActivity while the window is in picture-in-picture. */
    internal val _inPip = MutableStateFlow(false)
    val inPip: StateFlow<Boolean> = _inPip
    /** Set while cloud mode is on; going offline then falls back to local processing. */
    var autoOffline: Boolean = true

    init {
        AuthService.bind(app)
        NetworkMonitor.bind(app)
        // Dispatched (not Main.immediate), so the first emission comes after the members below exist.
        viewModelScope.launch(Dispatchers.Main) { AuthService.user.collect(UserChangeCollector(Ref.ObjectRef<String?>().apply { element = "" }, this@AppViewModel)) }
        viewModelScope.launch(Dispatchers.Main) { NetworkMonitor.isOnline.collect(CloudModeAutoOffline(this@AppViewModel)) }
    }

    fun applySystemScheme(sysDark: Boolean) {
        _darkScheme.value = sysDark
    }

    /** Shows a banner for three seconds; a newer banner replaces it and restarts the timer. */
    fun showBanner(text: String, error: Boolean) = showForThreeSeconds(_banner, BannerMessage(text, error))

    /** Sets [flow] to [message] and clears it after three seconds unless a newer message replaced it. */
    private fun showForThreeSeconds(flow: MutableStateFlow<BannerMessage?>, message: BannerMessage) {
        flow.value = message
        viewModelScope.launch {
            delay(3000)
            if (flow.value === message) flow.value = null
        }
    }

    fun showToast(message: String) {
        Toast.makeText(getApplication(), message, Toast.LENGTH_SHORT).show()
    }

    // Languages and processing mode
    internal val _native = MutableStateFlow(Lang.ZH)
    internal val _foreign = MutableStateFlow(Lang.EN)
    internal val _cloudMode = MutableStateFlow(true)
    internal val _offlineMode = MutableStateFlow(false)
    internal val _noisyMode = MutableStateFlow(false)
    internal val _autoPlaySide = MutableStateFlow(AutoPlaySide.Off)
    val nativeLanguage: StateFlow<Lang> = _native
    val foreignLanguage: StateFlow<Lang> = _foreign
    val cloudMode: StateFlow<Boolean> = _cloudMode
    val offlineMode: StateFlow<Boolean> = _offlineMode
    val noisyMode: StateFlow<Boolean> = _noisyMode
    val autoPlaySide: StateFlow<AutoPlaySide> = _autoPlaySide
    /** Bumped on every mode or language change so callbacks of the previous session drop out. */
    internal var modeSwitchGeneration: Int = 0

    /** The language auto-play speaks, or null when auto-play is off. */
    val autoPlayLanguage: Lang?
        get() = when (_autoPlaySide.value) {
            AutoPlaySide.Off -> null
            AutoPlaySide.Foreign -> _foreign.value
            AutoPlaySide.Native -> _native.value
        }

    fun setAutoPlaySide(side: AutoPlaySide) {
        _autoPlaySide.value = side
    }

    /** Picks a side's language or swaps the pair (the native side is the source); the dialogue's capture ends. */
    fun updateLanguages(action: HomeLanguageAction) {
        val next = HomeLanguageReducer.reduce(HomeLanguageState(_native.value, _foreign.value), action)
        _native.value = next.source
        _foreign.value = next.target
        endDialogueCapture()
    }

    fun swapDialogueLanguages() = updateLanguages(HomeLanguageAction.Swap)

    fun setCloudMode(on: Boolean) {
        if (_cloudMode.value == on) return
        _cloudMode.value = on
        endDialogueCapture()
    }

    fun setOfflineMode(on: Boolean) {
        if (_offlineMode.value == on) return
        _offlineMode.value = on
        endDialogueCapture()
    }

    fun setNoisyMode(on: Boolean) {
        _noisyMode.value = on
    }

    /** Called by [CloudModeAutoOffline] when the network drops during a cloud session. */
    fun autoSwitchOffline() {
        setCloudMode(false)
        showBanner("网络已断开，已切换到本地模式", false)
    }

    // Dialogue
    internal val _listening = MutableStateFlow(false)
    internal val _preview = MutableStateFlow<DialogueTurn?>(null)
    internal val _turns = MutableStateFlow<List<DialogueTurn>>(emptyList())
    internal val _offlinePttSide = MutableStateFlow<Lang?>(null)
    internal val _speakingTag = MutableStateFlow<String?>(null)
    internal val _micLevel = MutableStateFlow(0f)
    val listening: StateFlow<Boolean> = _listening
    val preview: StateFlow<DialogueTurn?> = _preview
    val turns: StateFlow<List<DialogueTurn>> = _turns
    val offlinePttSide: StateFlow<Lang?> = _offlinePttSide
    val speakingTag: StateFlow<String?> = _speakingTag
    val micLevel: StateFlow<Float> = _micLevel
    internal var idSeq: Long = 0L
    internal var speakGen: Int = 0
    /** Start of the cloud time not yet committed; 0 when none is running. */
    internal var usageStartMs: Long = 0L
    /** Owns the captures of the two on-device engines; a token from an older capture drops out. */
    internal val localEpoch = LocalDialogueSessionEpoch()
    internal val localCaptureMode: Int get() = if (_offlineMode.value) OFFLINE_CAPTURE else LOCAL_CAPTURE
    // Dialogue: engines, mic, push-to-talk, speaking (dialogue helper)
    val speaker = Speaker(app).apply { onDone = { _speakingTag.value = null } }
    /** Cloud recognition of the dialogue (listen mode has its own). */
    val dialogueAsr = SonioxAsr(app)
    internal val offlineAsr = LocalDialogueAsr(app)
    internal val whisperModels = WhisperModelStore(app)
    internal val localBilingual = LocalBilingualSession(WhisperBilingualDecoder(whisperModels), viewModelScope)
    internal val _localStatus = MutableStateFlow<String?>(null)
    /** Status line of the local bilingual session (preparing, listening), null when idle. */
    val localStatus: StateFlow<String?> = _localStatus

    /** The mic button: cloud streams through [dialogueAsr], local runs on the device; offline talks by side. */
    fun startListening() {
        if (_listening.value || _offlinePttSide.value != null) return
        if (!startCloudDialogueIfSelected(_cloudMode.value, ::startCloudDialogue) && !_offlineMode.value) toggleLocalBilingualDialogue()
    }

    /** Stops the microphone; the sentence or utterance in progress still becomes a turn. */
    fun stopListening() {
        if (!_listening.value) return
        clearListening()
        if (localBilingual.isActive) {
            localBilingual.stop()
        } else {
            dialogueAsr.stop()
            commitCloudUsage()
        }
    }

    /** A mode or language switch ends whatever the dialogue runs; pending on-device finals drop out. */
    internal fun endDialogueCapture() {
        modeSwitchGeneration++
        localEpoch.invalidate()
        if (localBilingual.isActive) {
            cancelLocalDialogueCapture(localBilingual, _listening)
            clearListening()
        }
        stopListening()
        if (_offlinePttSide.value != null) offlineAsr.stop()
        _offlinePttSide.value = null
        _preview.value = null
    }

    /** Mic off in the UI: not listening, level at rest, no local status line. */
    private fun clearListening() {
        _listening.value = false
        resetMicrophoneLevel()
        _localStatus.value = null
    }

    private fun startCloudDialogue() {
        val expected = modeSwitchGeneration
        _listening.value = true
        usageStartMs = System.currentTimeMillis()
        dialogueAsr.onPreview = { p ->
            if (isCloudDialogueCurrent(expected, this)) {
                val side = sideFor(speakerOf(p.orig, p.lang.orEmpty()), p.speaker, alignSlot = false)
                _preview.value = DialogueTurn(-1L, side, displaySpk(p.speaker), p.orig, p.trans, streaming = true)
            }
        }
        dialogueAsr.onSentence = { s -> receiveCloudSentence(s, expected) }
        dialogueAsr.onLevel = { if (_listening.value && isCloudDialogueCurrent(expected, this)) _micLevel.value = it }
        dialogueAsr.onStatus = { m ->
            resetMicrophoneLevelIfCurrent(expected)
            if (isCloudDialogueCurrent(expected, this)) showBanner(m, false)
        }
        dialogueAsr.onStopped = { m ->
            stopListeningIfCurrent(expected)
            if (m != null && isCloudDialogueCurrent(expected, this)) showBanner(m, true)
        }
        dialogueAsr.start(_native.value, _foreign.value, twoWay = true, noisy = _noisyMode.value)
    }

    private fun receiveCloudSentence(s: KaSonioxSentence, expected: Int) {
        if (!isCloudDialogueCurrent(expected, this)) return
        val at = _preview.value ?: DialogueTurn(-1L, _native.value, sourceText = s.orig).also { _preview.value = it }
        viewModelScope.launch { AppViewModelAsrFinal(at, this@AppViewModel, s.orig, s.lang.orEmpty(), s.speaker, s.trans, s.trans, expected).run() }
    }

    /** Local mode's mic: starts or stops the on-device bilingual session. */
    fun toggleLocalBilingualDialogue() {
        if (_listening.value) { stopListening(); return }
        val token = localEpoch.begin(LOCAL_CAPTURE)
        _listening.value = true
        localBilingual.onLevel = { _micLevel.value = it }
        localBilingual.onStatus = { _localStatus.value = it }
        localBilingual.onPreparation = { _localStatus.value = "本地模型准备中 $it%" }
        localBilingual.onError = { m ->
            viewModelScope.launch {
                if (localEpoch.ownsCapture(token, LOCAL_CAPTURE, _cloudMode.value)) {
                    clearListening()
                    showBanner(m, true)
                }
            }
        }
        localBilingual.onResult = { r -> receiveLocalResult(r, token) }
        localBilingual.start(setOf(_native.value.code, _foreign.value.code))
    }

    private fun receiveLocalResult(r: LocalBilingualResult, token: LocalDialogueCapture) {
        if (!acceptsLocalFinal(this, token)) return
        val side = speakerOf(r.text, r.language)
        val to = otherDialogueLanguage(side)
        val note = r.recognitionNote
        val record = LocalDialogueRecord(
            DialogueTurn(++idSeq, side, sourceText = r.text, recognitionNote = note),
            HistoryItem(side, to, r.text, "", recognitionNote = note),
        )
        val mine = record.translatingPreview
        _preview.value = mine
        viewModelScope.launch { localBilingualFinalize(this@AppViewModel, record, mine, token) }
    }

    /** Offline mode: holding [side] recognizes that side's language on the device. */
    fun startOfflinePtt(side: Lang) {
        if (_offlinePttSide.value != null || _listening.value) return
        val token = localEpoch.begin(OFFLINE_CAPTURE)
        _offlinePttSide.value = side
        offlineAsr.onAudioLevel = { _micLevel.value = it }
        offlineAsr.onPartial = { text, _ -> viewModelScope.launch { offlineSpeechPreview(this@AppViewModel, side, text, token) } }
        offlineAsr.onFinish = { viewModelScope.launch { offlineSpeechFinish(this@AppViewModel, side, token) } }
        offlineAsr.onError = { m -> viewModelScope.launch { offlineSpeechError(this@AppViewModel, m, token) } }
        offlineAsr.start(side)
    }

    /** Release of the held side: the utterance ends once its results arrive. */
    fun stopOfflinePtt() {
        offlineAsr.stop()
    }

    internal suspend fun finishOfflineTurn(side: Lang, token: LocalDialogueCapture) {
        resetMicrophoneLevel()
        _offlinePttSide.value = null
        val text = offlineAsr.lastText?.trim().orEmpty()
        if (text.isEmpty()) return
        val to = otherDialogueLanguage(side)
        val record = LocalDialogueRecord(DialogueTurn(++idSeq, side, sourceText = text), HistoryItem(side, to, text, ""))
        val done = finalizeLocalDialogueRecord(record) { t, from, target -> offlineSpeechTranslation(this, t, from, target) }
        if (!localEpoch.acceptsFinal(token, localCaptureMode, _cloudMode.value)) return
        _turns.value = insertDialogueTurnByReceipt(_turns.value, done.record.turn)
        pushHistory(done.record.history)
        done.errorMessage?.let { showBanner(it, error = true) }
    }

    /** The side a recognized text belongs to: the ASR language when it is one of the pair, else detected. */
    fun speakerOf(text: String, langCode: String): Lang =
        Lang.byCode(langCode)?.takeIf { it == _native.value || it == _foreign.value }
            ?: Lang.detect(text, _native.value, _foreign.value)

    fun sideFor(origin: Lang, spk: Int?, alignSlot: Boolean): Lang =
        if (origin == _native.value || origin == _foreign.value) origin else _foreign.value

    fun otherDialogueLanguage(side: Lang): Lang = if (side == _native.value) _foreign.value else _native.value

    fun displaySpk(spk: Int?): Int? = spk

    fun resetMicrophoneLevel() {
        _micLevel.value = 0f
    }

    fun playTranslation(text: String, lang: Lang, tag: String = text) {
        val gen = ++speakGen
        viewModelScope.launch { AppViewModelPlayTranslation(text, gen, this@AppViewModel, lang, tag).run() }
    }

    /** Commits the cloud seconds used since [usageStartMs] in the background. */
    fun commitCloudUsage() {
        val start = usageStartMs
        usageStartMs = 0L
        if (start <= 0L) return
        val secs = ((System.currentTimeMillis() - start) / 1000).toInt()
        viewModelScope.launch { runCatching { commitCloudUsage(secs) } }
    }

    fun clearTurns() {
        _turns.value = emptyList()
        _preview.value = null
    }

    // Text
    internal val _textResult = MutableStateFlow("")
    internal val _textPolished = MutableStateFlow("")
    internal val _textLivePending = MutableStateFlow(false)
    internal val _textRefined = MutableStateFlow(false)
    internal val _translating = MutableStateFlow(false)
    val textResult: StateFlow<String> = _textResult
    val textPolished: StateFlow<String> = _textPolished
    val textLivePending: StateFlow<Boolean> = _textLivePending
    val textRefined: StateFlow<Boolean> = _textRefined
    val translating: StateFlow<Boolean> = _translating
    // Text (home helper)
    internal val _textInput = MutableStateFlow("")
    val textInput: StateFlow<String> = _textInput
    internal val _textNotice = MutableStateFlow<BannerMessage?>(null)
    val textNotice: StateFlow<BannerMessage?> = _textNotice
    private var textJob: Job? = null

    val uiState: TextUiState
        get() {
            val generating = _textLivePending.value || _translating.value
            return TextUiState(
                pendingAnswerSentence = if (generating) _textResult.value else "",
                isGenerating = generating,
                finalizedAnswerLines = if (generating) emptyList() else listOf(_textResult.value, _textPolished.value).filter { it.isNotBlank() },
            )
        }

    /** Takes the field's text; it is translated after a 500 ms pause (see [translateText]). */
    fun setInputText(text: String) = translateText(text, immediate = false)

    /** Translates [text] at once and files the pair in history; an empty text clears the answer. */
    fun ask(text: String) = translateText(text, immediate = true)

    /**
     * On the device first, then refined in the cloud when signed in with cloud mode on (the refine
     * files the pair itself). A newer text cancels the job, so a stale result never lands.
     */
    private fun translateText(text: String, immediate: Boolean) {
        _textInput.value = text
        textJob?.cancel()
        _textRefined.value = false
        _textPolished.value = ""
        _translating.value = false
        _textLivePending.value = text.isNotBlank()
        if (text.isBlank()) {
            _textResult.value = ""
            return
        }
        val from = Lang.detect(text, _native.value, _foreign.value)
        val to = otherDialogueLanguage(from)
        val cloud = _cloudMode.value && AuthService.isLoggedIn
        textJob = viewModelScope.launch {
            textInputChangedTranslation(this@AppViewModel, immediate, immediate && !cloud, from, to, text)
            if (cloud) {
                _translating.value = true
                refineTextTranslationJob(text, from, to)
            }
        }
    }

    /** The text pane's notice line; it clears itself after three seconds like the banner. */
    fun showTextNotice(text: String, error: Boolean = false) = showForThreeSeconds(_textNotice, BannerMessage(text, error))

    fun stopSpeaking() {
        speakGen++
        speaker.stop()
        _speakingTag.value = null
    }

    fun commitTextHistory(from: Lang, to: Lang, source: String, translated: String) {
        if (source.isBlank() || translated.isBlank()) return
        pushHistory(HistoryItem(from = from, to = to, src = source.trim(), dst = translated.trim()))
    }

    // Listen
    internal var listenIgnoredCount: Int = 0
    /** Which far-field side the listen capture favours, if any. */
    val listenFarMic = MutableStateFlow<KaFarMicDirection?>(null)
    /** Listen runs its own recognizer, so a dialogue stream's drain never reaches the transcript. */
    val listenAsr = SonioxAsr(app)
    internal val listenPort = ListenCapturePort(this)
    val listenController = DefaultListenSessionController(listenPort, AppViewModelHistoryStore(this), AndroidListenSessionExporter(app))

    // History
    val history = MutableStateFlow<List<HistoryItem>>(emptyList())
    val folders = MutableStateFlow<List<Folder>>(emptyList())

    /** Newest first; the store keeps at most 100. */
    fun pushHistory(item: HistoryItem) {
        val stamped = if (item.at == 0L) item.copy(at = System.currentTimeMillis()) else item
        val next = (listOf(stamped) + history.value).take(100)
        history.value = next
        store.saveHistory(next)
    }

    fun removeHistory(item: HistoryItem) {
        history.value = history.value - item
        store.saveHistory(history.value)
    }

    fun clearHistory() {
        history.value = emptyList()
        store.saveHistory(emptyList())
    }

    private fun saveFolders(next: List<Folder>) {
        folders.value = next
        store.saveFolders(next)
    }

    fun createFolder(name: String) {
        if (name.isBlank()) return
        saveFolders(folders.value + Folder(newFolderId(), name.trim()))
    }

    /** Folders are matched by id only, so two folders may share a name. */
    private fun newFolderId(): String = java.util.UUID.randomUUID().toString().take(12)

    fun deleteFolder(folderId: String) = saveFolders(folders.value.filterNot { it.id == folderId })

    fun addToFolder(folderId: String, item: HistoryItem) = saveFolders(folders.value.map {
        if (it.id == folderId && item !in it.items) it.copy(items = listOf(item) + it.items) else it
    })

    fun addToNewFolder(name: String, item: HistoryItem) {
        if (name.isBlank()) return
        saveFolders(folders.value + Folder(newFolderId(), name.trim(), listOf(item)))
    }

    /** One-tap favourite: into the folder named 默认收藏, made on first use. */
    fun addFavorite(item: HistoryItem) {
        val fav = folders.value.firstOrNull { it.name == DEFAULT_FOLDER }
        if (fav == null) addToNewFolder(DEFAULT_FOLDER, item) else addToFolder(fav.id, item)
    }

    /** Shows a history record on Home as a finished dialogue turn. */
    fun openHistoryItem(item: HistoryItem) {
        _turns.value = _turns.value + DialogueTurn(++idSeq, item.from, sourceText = item.src, translation = item.dst, streaming = false, recognitionNote = item.recognitionNote)
    }

    fun removeFromFolder(folderId: String, item: HistoryItem) = saveFolders(folders.value.map {
        if (it.id == folderId) it.copy(items = it.items - item) else it
    })

    // Account
    /** Points the store at the signed-in user's bucket and reloads what it holds. */
    fun reloadUserData() {
        store.currentUserId = AuthService.user.value?.id
        store.migrateLegacyIfNeeded()
        history.value = store.loadHistory()
        folders.value = store.loadFolders()
    }

    fun refreshUsage() {
        viewModelScope.launch { runCatching { refreshUsageJob() } }
    }

    /** Signs out and forgets this device's avatar. */
    fun logout() {
        AuthService.logout()
        AvatarStore.clear()
    }

    /** Deletes the account on the server, then this device's history, folders and avatar of it. */
    fun deleteAccount(done: (String?) -> Unit) {
        val uid = AuthService.user.value?.id
        viewModelScope.launch {
            val err = AuthService.deleteAccount()
            if (err == null) {
                if (uid != null) store.wipeUser(uid)
                AvatarStore.clear()
            }
            done(err)
        }
    }

    fun ackNotices(ids: List<String>) {
        viewModelScope.launch { com.ka1.app.vm.ackNotices(ids) }
    }

    fun redeemGift(code: String, done: (String?) -> Unit) {
        viewModelScope.launch { redeemGiftCode(this@AppViewModel, code, done) }
    }

    fun redeemInvite(code: String, done: (String?) -> Unit) {
        viewModelScope.launch { redeemInviteCode(this@AppViewModel, code, done) }
    }

    // My voice: each reports null on success, else the reason
    fun cloneVoice(name: String, audioBase64: String, format: String, done: (String?) -> Unit) {
        viewModelScope.launch { com.ka1.app.vm.cloneVoice(done, name, audioBase64, format) }
    }

    fun renameVoice(id: String, name: String, done: (String?) -> Unit) {
        viewModelScope.launch { renameVoiceJob(id, name, done) }
    }

    fun selectVoice(id: String, done: (String?) -> Unit) {
        viewModelScope.launch { selectVoiceJob(id, done) }
    }

    fun deleteVoice(id: String, done: (String?) -> Unit) {
        viewModelScope.launch { com.ka1.app.vm.deleteVoice(done, id) }
    }

    // Settings: skin and reduced motion, kept across starts
    private val uiPrefs = app.getSharedPreferences("ka1_ui", android.content.Context.MODE_PRIVATE)
    val themeSkin = MutableStateFlow(ThemeSkin.entries.firstOrNull { it.name == uiPrefs.getString("theme_skin", null) } ?: ThemeSkin.BLUE_PURPLE)
    val reduceMotion = MutableStateFlow(uiPrefs.getBoolean("reduce_motion", false))

    fun setThemeSkin(skin: ThemeSkin) {
        themeSkin.value = skin
        uiPrefs.edit().putString("theme_skin", skin.name).apply()
    }

    fun setReduceMotion(on: Boolean) {
        reduceMotion.value = on
        uiPrefs.edit().putBoolean("reduce_motion", on).apply()
    }

    companion object {
        internal const val OFFLINE_CAPTURE = 1
        internal const val LOCAL_CAPTURE = 2
        internal const val DEFAULT_FOLDER = "默认收藏"

        fun ownsLocalCapture(model: AppViewModel, token: LocalDialogueCapture): Boolean =
            model.localEpoch.ownsCapture(token, model.localCaptureMode, model._cloudMode.value)

        fun acceptsLocalFinal(model: AppViewModel, token: LocalDialogueCapture): Boolean =
            model.localEpoch.acceptsFinal(token, model.localCaptureMode, model._cloudMode.value)
    }
}
