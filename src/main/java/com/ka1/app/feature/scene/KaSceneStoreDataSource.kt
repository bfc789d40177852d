package com.ka1.app.feature.scene

import com.ka1.app.auth.AuthService
import com.ka1.app.core.KaLog
import com.ka1.app.feature.scene.core.KaSceneContextBudgetPolicy
import com.ka1.app.feature.scene.core.KaSceneStorageErrorReason
import com.ka1.app.feature.scene.core.KaSceneStreamState
import com.ka1.app.feature.scene.core.KaSceneStore
import java.time.Instant

/**
 * One scene of [store] as the view model sees it. Write failures are logged and swallowed, so a
 * full disk never stops a turn that already streamed.
 */
class KaSceneStoreDataSource(
    private val store: KaSceneStore,
    override val sessionID: String,
) : KaSceneDataSource {

    /** The signed-in account as the scene's gates read it; the balance is the user's points. */
    private fun account(): KaSceneAccountContext {
        val u = AuthService.user.value
        return KaSceneAccountContext(
            isAuthenticated = AuthService.isLoggedIn,
            isFeatureEnabled = KaSceneFeature.latestConfig?.featureEnabled ?: true,
            balancePoints = u?.scenePoints ?: 0,
        )
    }

    override fun loadSession(): KaSceneSessionState? =
        runCatching { KaSceneStateMapping.state(store.session(sessionID), account()) }.getOrNull()

    override fun persistSession(session: KaSceneSessionState) = write {
        store.update(sessionID) { it.copy(settings = KaSceneStateMapping.settings(session, it.settings)) }
    }

    override fun loadDraft(): String? = runCatching { store.session(sessionID).inputDraft }.getOrNull()

    override fun persistDraft(text: String) = write {
        store.update(sessionID) { it.copy(inputDraft = text.ifEmpty { null }) }
    }

    override fun loadTurns(): List<KaSceneTurn> =
        runCatching { store.session(sessionID).messages.map(KaSceneTurnMapping::turn) }.getOrDefault(emptyList())

    /**
     * Usage only grows: points newly seen on a message are added, and each turn that completes
     * for the first time counts as one translation, so removing a turn never refunds the counters.
     */
    override fun persistTurns(turns: List<KaSceneTurn>) = write {
        store.update(sessionID) { s ->
            val old = s.messages.associateBy { it.id }
            val now = Instant.now()
            val messages = turns.map { t ->
                val prev = old[t.id]
                val m = KaSceneTurnMapping.message(t, prev?.createdAt ?: now)
                prev?.merging(m) ?: m
            }
            val added = messages.sumOf { m -> (m.pointsSpent - (old[m.id]?.pointsSpent ?: 0)).coerceAtLeast(0) }
            val done = messages.count { m -> m.isComplete && m.contextOnly != true && old[m.id]?.isComplete != true }
            val usage = if (added == 0 && done == 0) s.usage else s.usage.copy(
                totalPointsSpent = s.usage.totalPointsSpent + added,
                translateCount = s.usage.translateCount + done,
                lastTranslateAt = now,
            )
            s.copy(messages = messages, usage = usage)
        }
    }

    override fun removeTurn(id: String) = write {
        store.update(sessionID) { s -> s.copy(messages = s.messages.filterNot { it.id == id }) }
    }

    /**
     * Everything a request carries besides the text: profiles (mine follows the global profile
     * unless the scene overrides it), scene name, compose permission and the recent turns within
     * the context budget.
     */
    fun requestContext(session: KaSceneSessionState, previousRaw: String?): KaSceneRequestContext {
        val settings = runCatching { store.session(sessionID).settings }.getOrNull()
        val maxEntries = KaSceneFeature.contextMaxEntries
        // No more turns than the server's maxHistoryTurns.
        val maxTurns = minOf(maxEntries, KaSceneFeature.latestConfig?.maxHistoryTurns?.takeIf { it > 0 } ?: maxEntries)
        // Only context lines and finished turns; the message being sent is not history yet. Each
        // gives its user entry (wrapped, never blank), so the newest maxTurns hold all the budget keeps.
        val turns = runCatching {
            store.session(sessionID).messages.asReversed().asSequence().map(KaSceneTurnMapping::turn)
                .filter { it.contextOnly || it.main.streamState == KaSceneStreamState.Finished }
                .take(maxTurns).toList().asReversed()
        }.getOrDefault(emptyList())
        val entries = turns.flatMap { t ->
            val reply = t.headlineText
            if (t.contextOnly || reply.isEmpty()) listOf(KaSceneHistoryEntry.user(t.sourceText))
            else listOf(KaSceneHistoryEntry.user(t.sourceText), KaSceneHistoryEntry.assistant(reply))
        }.filter { it.content.isNotBlank() }
        val kept = KaSceneContextBudgetPolicy.select(
            entries.map { it.content }, maxEntries, KaSceneFeature.contextMaxChars,
        ).size
        return KaSceneRequestContext(
            // An empty global profile tells the model nothing, so none is sent.
            myProfile = if (!session.myProfileFollowsGlobal) session.myProfile
                else if (KaSceneGlobalProfile.isFilled()) KaSceneGlobalProfile.load() else null,
            peerProfile = session.peerProfile,
            customSceneName = settings?.customSceneName ?: session.customTitle,
            matAllowedForCompose = settings?.matEnabledForCompose == true &&
                KaSceneFeature.latestConfig?.matEnabled != false &&
                session.resolvedIntimacy.tier.allowsMildProfanity,
            history = entries.takeLast(kept),
            previousResultJSON = previousRaw,
        )
    }

    private inline fun write(block: () -> Unit) {
        try {
            block()
        } catch (e: KaSceneStorageErrorReason) {
            KaLog.log("scene_store_write_failed ${e.javaClass.simpleName}")
        }
    }
}
