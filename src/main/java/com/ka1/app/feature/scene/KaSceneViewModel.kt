/*
 * Holds one open scene's session settings, its turns and the requests running for them, and
 * exposes them as flows for the UI. send and retry start a turn's Main leg through the client, and
 * toggleDetail and verify start its Detail and Verify legs. Each request is keyed by turn id and
 * leg in running. Client events are relaunched on the main-thread scope and routed by onEvent into
 * that turn's stage; Finished or Failed removes the key. Turn changes go through setTurns, which
 * persists unless told not to, so streaming text stays in memory until a leg ends.
 */
package com.ka1.app.feature.scene

import com.ka1.app.auth.AuthService
import com.ka1.app.core.KaLog
import com.ka1.app.feature.scene.core.KaAddressSwitchDecision
import com.ka1.app.feature.scene.core.KaAddressSwitchPolicy
import com.ka1.app.feature.scene.core.KaEmotionRegisterPolicy
import com.ka1.app.feature.scene.core.KaRuSlangPolicy
import com.ka1.app.feature.scene.core.KaSceneDetailRequestPolicy
import com.ka1.app.feature.scene.core.KaSceneDirectionPolicy
import com.ka1.app.feature.scene.core.KaSceneErrorPolicy
import com.ka1.app.feature.scene.core.KaSceneErrorPresentation
import com.ka1.app.feature.scene.core.KaSceneErrorReason
import com.ka1.app.feature.scene.core.KaSceneGraphemes
import com.ka1.app.feature.scene.core.KaSceneInputLimitPolicy
import com.ka1.app.feature.scene.core.KaSceneIntimacyPolicy
import com.ka1.app.feature.scene.core.KaScenePointsEstimator
import com.ka1.app.feature.scene.core.KaSceneStore
import com.ka1.app.feature.scene.core.KaSceneStreamState
import com.ka1.app.feature.scene.core.KaSceneTranslateDirection
import com.ka1.app.feature.scene.core.KaWordMemoPolicy
import com.ka1.app.feature.scene.ui.refreshBalance
import com.ka1.app.feature.scene.ui.translateWithBalance
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * One open scene: its settings, its turns and the requests behind them. State changes happen on
 * the main thread; stream events hop there from the client's thread. Lives as long as the scene
 * is open and ends with [dispose].
 */
class KaSceneViewModel(
    private val source: KaSceneDataSource,
    private val client: KaSceneTranslating,
    private val store: KaSceneStore,
    private val balanceRelay: KaSceneBalanceRelay,
) {
    /**
     * A turn's three stages; at most one request runs per turn and leg.
     */
    private enum class Leg { Main, Detail, Verify }

    /**
     * SupervisorJob keeps one failed launch from cancelling the rest. Main.immediate runs at once
     * when already on the main thread.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
    /**
     * Touched only on the main thread. A key is removed when its leg ends, is cancelled or its
     * turn is removed.
     */
    private val running = mutableMapOf<Pair<String, Leg>, KaSceneCancellable>()

    val sessionID: String get() = source.sessionID
    /**
     * Falls back to a fresh session for this id when the stored one cannot be loaded.
     */
    private val _session = MutableStateFlow(source.loadSession() ?: KaSceneSessionState(sessionID = source.sessionID))
    val session: StateFlow<KaSceneSessionState> = _session.asStateFlow()
    private val _turns = MutableStateFlow(source.loadTurns())
    val turns: StateFlow<List<KaSceneTurn>> = _turns.asStateFlow()
    /** Last known scene points; null until the server or the account says. */
    private val _balance = MutableStateFlow(balanceRelay.latest ?: AuthService.user.value?.scenePoints)
    val balance: StateFlow<Int?> = _balance.asStateFlow()
    /** A refusal found before sending (KaSceneErrorPolicy.preflight); the draft stays. */
    private val _blocked = MutableStateFlow<KaSceneErrorPresentation?>(null)
    val blocked: StateFlow<KaSceneErrorPresentation?> = _blocked.asStateFlow()
    private val _addressPrompt = MutableStateFlow<KaAddressSwitchDecision.AskUser?>(null)
    val addressPrompt: StateFlow<KaAddressSwitchDecision.AskUser?> = _addressPrompt.asStateFlow()
    /** Null = decide per message (KaSceneDirectionPolicy.autoDirection). */
    val manualDirection = MutableStateFlow<KaSceneTranslateDirection?>(null)
    /**
     * tryEmit never suspends. With no collector a toast is simply dropped; with a slow collector
     * up to 8 wait before tryEmit fails.
     */
    private val _toasts = MutableSharedFlow<String>(extraBufferCapacity = 8)
    val toasts: SharedFlow<String> = _toasts
    private val _scrollTo = MutableSharedFlow<String>(extraBufferCapacity = 1)
    val scrollTo: SharedFlow<String> = _scrollTo

    /**
     * Read once at construction; later edits go through persistDraft.
     */
    val initialDraft: String = source.loadDraft().orEmpty()

    init {
        // The relay holds a single listener, so this view model takes it over until dispose clears
        // it.
        balanceRelay.onChange = { v -> scope.launch { onBalance(v) } }
        scope.launch { refreshBalance(balanceRelay) }
    }

    /** The account's points follow the scene balance, so home and Mine show the same number. */
    private fun onBalance(v: Int?) {
        _balance.value = v
        val u = AuthService.user.value
        // Only a known balance that differs from the account's is pushed, so an unchanged value
        // does not re-apply the user.
        if (v != null && u != null && u.scenePoints != v) AuthService.applyUser(u.copy(scenePoints = v))
    }

    fun toast(text: String) {
        _toasts.tryEmit(text)
    }

    private fun find(id: String) = _turns.value.firstOrNull { it.id == id }

    private fun setTurns(list: List<KaSceneTurn>, persist: Boolean = true) {
        _turns.value = list
        if (persist) source.persistTurns(list)
    }

    /**
     * Replaces the matching turn and keeps the list order. An unknown id leaves the list as it was
     * but still sets and persists it.
     */
    private fun update(id: String, persist: Boolean = true, change: (KaSceneTurn) -> KaSceneTurn) =
        setTurns(_turns.value.map { if (it.id == id) change(it) else it }, persist)

    fun updateSession(next: KaSceneSessionState) {
        _session.value = next
        source.persistSession(next)
    }

    fun persistDraft(text: String) = source.persistDraft(text)

    /** After the store cleared messages behind this scene's back. */
    fun reload() {
        // Running legs are left alone; their events for turns that are gone are dropped by
        // onEvent's lookup.
        _turns.value = source.loadTurns()
    }

    /**
     * Checks the input, the account and storage, then sends one message. False when nothing was
     * sent, so the composer keeps its text.
     */
    fun send(raw: String): Boolean {
        val text = raw.kaTrimmed
        if (text.isEmpty()) {
            toast(KaSceneText.t("scene.toast.empty_input"))
            return false
        }
        // Only one message translates at a time across the whole scene; a second send is refused
        // silently.
        if (running.keys.any { it.second == Leg.Main }) return false
        val s = _session.value
        val direction = KaSceneDirectionPolicy.resolve(text, s.myLang, s.peerLang, manualDirection.value).direction
        val chars = KaSceneGraphemes.count(text)
        // The live balance is used when known, otherwise the session's value. The floor comes from
        // the direction and the grapheme count.
        val reason = KaSceneErrorPolicy.preflight(
            isAuthenticated = AuthService.isLoggedIn,
            isAgeAllowed = s.isAgeAllowed,
            isFeatureEnabled = KaSceneFeature.latestConfig?.featureEnabled ?: s.isFeatureEnabled,
            inputCharacters = chars,
            inputCharacterLimit = KaSceneFeature.latestConfig?.maxInputChars ?: KaSceneInputLimitPolicy.maxInputCharacters,
            balancePoints = _balance.value ?: s.balancePoints,
            minimumChargeFloorPoints = KaScenePointsEstimator.minimumChargeFloorPoints(direction, chars),
        )
        // Each attempt sets or clears the block, so a passing send removes an earlier refusal.
        _blocked.value = reason?.let { KaSceneErrorPolicy.presentation(it) }
        if (reason != null) return false
        // The store's verdict may show a notice even when it allows the append.
        val verdict = store.appendVerdict(sessionID)
        verdict.noticeKeyOrNull?.let { toast(KaSceneText.t(it, *verdict.argumentList.toTypedArray())) }
        if (!verdict.isAllowed) return false
        // An emotion that does not fit the tier only triggers a notice; the send goes on.
        KaEmotionRegisterPolicy.check(s.emotion, s.resolvedIntimacy.tier).noticeKey?.let { toast(KaSceneText.t(it)) }
        val understand = direction == KaSceneTranslateDirection.Understand
        // Slang and ")))" are read from an incoming message now; for my own message they come from
        // the reply in afterReply.
        val turn = KaSceneTurn(
            id = UUID.randomUUID().toString(),
            side = if (understand) KaSceneSide.Peer else KaSceneSide.Mine,
            direction = direction,
            sourceText = text,
            slangMatches = if (understand) KaRuSlangPolicy.matches(text) else emptyList(),
            bracketLaugh = if (understand) KaRuSlangPolicy.bracketLaugh(text) else null,
        )
        // Stored by start, together with its running stage.
        setTurns(_turns.value + turn, persist = false)
        _scrollTo.tryEmit(turn.id)
        start(turn.id, Leg.Main, if (understand) KaSceneRequestKind.Understand else KaSceneRequestKind.Compose, text, null)
        return true
    }

    private fun start(id: String, leg: Leg, kind: KaSceneRequestKind, text: String, previousRaw: String?) {
        // The stage is replaced, so an earlier error and its points are cleared. This update is
        // also what first persists a turn from send.
        update(id) { it.withStage(leg, KaSceneStageState(isRunning = true)) }
        running[id to leg] = client.start(kind, text, _session.value, previousRaw) { e ->
            scope.launch { onEvent(id, leg, e) }
        }
    }

    private fun KaSceneTurn.stage(leg: Leg) = when (leg) {
        Leg.Main -> main
        Leg.Detail -> detail
        Leg.Verify -> verify
    }

    private fun KaSceneTurn.withStage(leg: Leg, s: KaSceneStageState) = when (leg) {
        Leg.Main -> copy(main = s)
        Leg.Detail -> copy(detail = s)
        Leg.Verify -> copy(verify = s)
    }

    private fun onEvent(id: String, leg: Leg, e: KaSceneStreamEvent) {
        // Events for a turn removed meanwhile are ignored.
        if (find(id) == null) return
        when (e) {
            is KaSceneStreamEvent.Delta -> if (leg == Leg.Main) update(id, persist = false) { t ->
                val partial = t.main.copy(streamState = KaSceneStreamState.Partial)
                if (t.direction == KaSceneTranslateDirection.Understand) {
                    val u = t.understanding ?: KaSceneUnderstanding()
                    t.copy(understanding = u.copy(meaning = u.meaning + e.text), main = partial)
                } else {
                    val c = t.composition ?: KaSceneComposition()
                    t.copy(composition = c.copy(translation = c.translation + e.text), main = partial)
                }
            }
            is KaSceneStreamEvent.Understanding -> update(id, persist = false) { t ->
                val u = t.understanding
                t.copy(understanding = if (leg == Leg.Main || u == null) e.value else KaSceneTurnMapping.withDetail(u, e.value))
            }
            is KaSceneStreamEvent.Composition -> update(id, persist = false) { t ->
                val c = t.composition
                t.copy(composition = if (leg == Leg.Main || c == null) e.value else KaSceneTurnMapping.withDetail(c, e.value))
            }
            is KaSceneStreamEvent.BackTranslation -> update(id, persist = false) { t ->
                t.copy(composition = t.composition?.copy(backTranslation = e.text))
            }
            is KaSceneStreamEvent.Finished -> {
                running.remove(id to leg)
                // Only the main leg is compared with the estimate; the turn was found at the top
                // of onEvent.
                if (leg == Leg.Main) logEstimateDeviation(find(id)!!, e.spentPoints)
                update(id) { t ->
                    val done = t.withStage(leg, t.stage(leg).copy(
                        isRunning = false, streamState = KaSceneStreamState.Finished, spentPoints = e.spentPoints, error = null,
                    ))
                    when (leg) {
                        // The raw output is kept for later explain and back-translate requests,
                        // and afterReply applies the reply rules.
                        Leg.Main -> afterReply(done.copy(rawOutput = e.rawOutput))
                        // A finished detail opens itself.
                        Leg.Detail -> done.copy(detailRaw = e.rawOutput, isDetailExpanded = true)
                        Leg.Verify -> done
                    }
                }
            }
            is KaSceneStreamEvent.Failed -> {
                running.remove(id to leg)
                // The stage keeps the stream state the failure reported, so text that already
                // streamed stays marked Partial.
                update(id) { t ->
                    t.withStage(leg, t.stage(leg).copy(
                        isRunning = false,
                        streamState = e.streamState,
                        error = KaSceneErrorPolicy.presentation(e.reason, e.streamState, e.requestID),
                    ))
                }
            }
        }
    }

    /** The composer's estimate against what the server charged; far misses are logged to tune the estimator. */
    private fun logEstimateDeviation(t: KaSceneTurn, spent: Int) {
        val estimated = KaScenePointsEstimator.estimatePoints(t.direction, t.sourceText)
        if (KaScenePointsEstimator.deviationExceedsLogThreshold(estimated, spent)) {
            KaLog.log("scene_estimate_deviation estimated=$estimated actual=$spent")
        }
    }

    /** Rules read off a finished reply: memo conflicts, slang in my translation, intimacy hints. */
    private fun afterReply(t: KaSceneTurn): KaSceneTurn {
        val s = _session.value
        // An understand turn only takes the model's need-context question.
        val c = t.composition ?: return t.copy(needContextQuestion = t.understanding?.needContext)
        val translation = c.effectiveTranslation
        return t.copy(
            needContextQuestion = c.needContext,
            memoConflicts = KaWordMemoPolicy.conflicts(translation, s.memos),
            slangMatches = KaRuSlangPolicy.matches(translation),
            bracketLaugh = KaRuSlangPolicy.bracketLaugh(translation),
            intimacySuggestion = c.intimacySuggestion?.let {
                // The suggestion is checked against the current intimacy, the preset and any cap
                // override before it is offered.
                KaSceneIntimacyPolicy.reviewSuggestion(it, s.intimacy, s.preset, s.intimacyCapOverride)
            },
        )
    }

    /** Stops the message being translated; a turn with nothing shown yet is dropped. */
    fun cancel() {
        // Only Main legs are stopped. A turn with no text yet is removed and deleted from the
        // store; one with text keeps it and just stops running.
        running.keys.filter { it.second == Leg.Main }.forEach { key ->
            running.remove(key)?.cancel()
            val t = find(key.first) ?: return@forEach
            if (t.headlineText.isEmpty()) removeTurn(t.id)
            else update(t.id) { it.copy(main = it.main.copy(isRunning = false)) }
        }
    }

    fun retry(id: String) {
        val t = find(id) ?: return
        // Refused while its main leg runs. The results are cleared in memory only, since start
        // persists the reset turn.
        if (running.containsKey(id to Leg.Main)) return
        val kind = if (t.direction == KaSceneTranslateDirection.Understand) KaSceneRequestKind.Understand else KaSceneRequestKind.Compose
        update(id, persist = false) { it.copy(understanding = null, composition = null, rawOutput = null) }
        start(id, Leg.Main, kind, t.sourceText, null)
    }

    /**
     * Opens the detail, asking the explain leg once unless the reply already carried it; a turn
     * with no stored result has lost its context, and the server may switch the leg off.
     */
    fun toggleDetail(id: String) {
        val t = find(id) ?: return
        // A detail that has finished, or arrived with the reply, is only shown or hidden with no
        // new request.
        if (t.detail.streamState == KaSceneStreamState.Finished || t.hasDetailContent) {
            update(id) { it.copy(isDetailExpanded = !it.isDetailExpanded) }
            return
        }
        if (!KaSceneDetailRequestPolicy.shouldRequest(t.detail.isRunning, t.detail.streamState)) return
        // A remote switch-off is checked before lost context; either refusal replaces the detail
        // stage with its error.
        val refusal = when {
            KaSceneFeature.latestConfig?.explainEnabled == false -> KaSceneErrorReason.FeatureDisabledRemotely
            t.rawOutput == null -> KaSceneErrorReason.ExplainContextLost
            else -> null
        }
        if (refusal != null) {
            update(id) { it.copy(detail = KaSceneStageState(error = KaSceneErrorPolicy.presentation(refusal))) }
            return
        }
        // The raw output lets the client tell whether the detail belongs to an understanding or a
        // composition.
        start(id, Leg.Detail, KaSceneRequestKind.Explain, t.sourceText, t.rawOutput)
    }

    /** Back-translates my translation, so I can check what the peer will read. */
    fun verify(id: String) {
        val t = find(id) ?: return
        // Back-translates the edited text when there is one, and does nothing while no translation
        // exists.
        val text = t.composition?.effectiveTranslation?.takeIf { it.isNotEmpty() } ?: return
        if (t.verify.isRunning) return
        start(id, Leg.Verify, KaSceneRequestKind.BackTranslate, text, t.rawOutput)
    }

    /**
     * Opens my translation for a hand edit, or with [text] ends it: the edit is what is copied and
     * checked from then on, so an earlier back-translation no longer applies.
     */
    fun editTranslation(id: String, text: String?) = update(id) { t ->
        if (text == null) t.copy(isEditing = true)
        else t.copy(isEditing = false, composition = t.composition?.copy(editedTranslation = text, backTranslation = null))
    }

    /** The basic translation (/translate/text) in place of a refused scene result. */
    fun acceptFallback(id: String) {
        val t = find(id) ?: return
        val s = _session.value
        val from = KaSceneDirectionPolicy.sourceLanguage(t.direction, s.myLang, s.peerLang)
        val to = KaSceneDirectionPolicy.targetLanguage(t.direction, s.myLang, s.peerLang)
        scope.launch {
            // The basic translation runs through the same balance relay. A null result leaves the
            // turn as it was and shows the account's last error instead.
            translateWithBalance(t.sourceText, from, to, { literal, spent ->
                if (literal == null) {
                    AuthService.lastError?.let(::toast)
                } else update(id) { cur ->
                    val main = cur.main.copy(
                        streamState = KaSceneStreamState.Finished,
                        error = null,
                        spentPoints = (cur.main.spentPoints ?: 0) + spent,
                    )
                    // The points of the basic translation are added to what the main stage already
                    // cost, and its error is cleared.
                    if (cur.direction == KaSceneTranslateDirection.Understand) {
                        cur.copy(understanding = KaSceneUnderstanding(meaning = literal), main = main)
                    } else {
                        cur.copy(composition = KaSceneComposition(translation = literal, isBasicFallback = true), main = main)
                    }
                }
            }, balanceRelay)
        }
    }

    fun dismissError(id: String?) {
        // A null id clears the pre-send block; an id clears that turn's main error.
        if (id == null) _blocked.value = null
        else update(id) { it.copy(main = it.main.copy(error = null)) }
    }

    fun removeTurn(id: String) {
        // Every leg of the turn is cancelled. The store deletes just that message rather than
        // rewriting the list.
        running.keys.filter { it.first == id }.forEach { running.remove(it)?.cancel() }
        _turns.value = _turns.value.filterNot { it.id == id }
        source.removeTurn(id)
    }

    fun clearSession() {
        // The store is emptied through setTurns, and removing turns never lowers the usage
        // counters.
        running.values.forEach { it.cancel() }
        running.clear()
        setTurns(emptyList())
    }

    /** Pasted chat lines kept as context: sent as history, never translated. */
    fun addContext(raw: String): Boolean {
        val text = raw.kaTrimmed
        if (text.isEmpty()) {
            toast(KaSceneText.t("scene.context.empty_clipboard"))
            return false
        }
        // Context lines are capped at the context budget's entry count; past it the paste is
        // refused with no toast.
        if (_turns.value.count { it.contextOnly } >= KaSceneFeature.contextMaxEntries) return false
        // Marked Finished with no result, so requestContext counts it among history and sends its
        // text as a user entry.
        setTurns(_turns.value + KaSceneTurn(
            id = UUID.randomUUID().toString(),
            side = KaSceneSide.Peer,
            direction = KaSceneTranslateDirection.Understand,
            sourceText = text,
            contextOnly = true,
            main = KaSceneStageState(streamState = KaSceneStreamState.Finished),
        ))
        toast(KaSceneText.t("scene.context.added"))
        return true
    }

    fun applyIntimacySuggestion(id: String) {
        val suggestion = find(id)?.intimacySuggestion ?: return
        // The suggestion is cleared first, so a toast or address prompt from setIntimacy belongs
        // to an already updated turn.
        update(id) { it.copy(intimacySuggestion = null) }
        setIntimacy(suggestion.resolved.value)
    }

    fun dismissSuggestion(id: String) = update(id) { it.copy(intimacySuggestion = null) }

    /** Clamps to the scene's cap and asks about ты/вы when the tier's form changes. */
    fun setIntimacy(value: Int) {
        val s = _session.value
        // Clamped by the preset or the cap override; the toast tells the user when the scene
        // lowered the value.
        val r = KaSceneIntimacyPolicy.resolve(value, s.preset, s.intimacyCapOverride)
        if (r.wasCappedByScene) toast(KaSceneText.t("scene.toast.intimacy_capped"))
        val answered = runCatching { store.session(sessionID).settings.addressSwitchAnswered }.getOrDefault(false)
        // Evaluated against the old intimacy before it is replaced, with whether the user already
        // answered.
        val decision = KaAddressSwitchPolicy.evaluate(s.address, s.intimacy, r.value, s.preset, s.intimacyCapOverride, answered)
        updateSession(s.copy(intimacy = r.value))
        // Any decision other than AskUser clears a pending prompt.
        _addressPrompt.value = decision as? KaAddressSwitchDecision.AskUser
    }

    fun answerAddress(confirm: Boolean) {
        val d = _addressPrompt.value ?: return
        _addressPrompt.value = null
        updateSession(_session.value.copy(address = KaAddressSwitchPolicy.apply(d, confirm)))
        // Marked as answered so the question is not asked again; a store failure is ignored.
        runCatching { store.update(sessionID) { it.copy(settings = it.settings.copy(addressSwitchAnswered = true)) } }
    }

    /**
     * Cancelling the scope drops event hops still queued. A cancelled call emits nothing, so no
     * stage update comes after this.
     */
    fun dispose() {
        running.values.forEach { it.cancel() }
        running.clear()
        balanceRelay.onChange = null
        scope.cancel()
    }
}
