/*
 * Runs the scene screen's scene lifecycle: it picks which scene to show, opens it, closes the
 * previous one, and applies what the sub-pages save. Every path to a new scene goes through open,
 * which calls close first, so this class keeps at most one store session and view model live.
 * After that, open sets the stage to Ready or Failed. Deletes, imports and profile saves that need
 * fresh data call open or enter again instead of patching the live objects. The host, openSession
 * and shell are the shared state this class writes for the screen.
 */
package com.ka1.app.feature.scene.ui

import androidx.compose.runtime.MutableState
import com.ka1.app.core.Lang
import com.ka1.app.feature.scene.KaSceneAPIClient
import com.ka1.app.feature.scene.KaSceneBalanceRelay
import com.ka1.app.feature.scene.KaSceneGlobalProfile
import com.ka1.app.feature.scene.KaSceneStoreDataSource
import com.ka1.app.feature.scene.KaSceneText
import com.ka1.app.feature.scene.KaSceneViewModel
import com.ka1.app.feature.scene.core.KaSceneCreateException
import com.ka1.app.feature.scene.core.KaSceneCreateFailure
import com.ka1.app.feature.scene.core.KaSceneLanguageAnchor
import com.ka1.app.feature.scene.core.KaScenePersonProfile
import com.ka1.app.feature.scene.core.KaScenePreset
import com.ka1.app.feature.scene.core.KaSceneProfilePolicy
import com.ka1.app.feature.scene.core.KaSceneStorageErrorPolicy
import com.ka1.app.feature.scene.core.KaSceneStorageErrorReason
import com.ka1.app.feature.scene.core.KaSceneStore

/**
 * Opens, creates, switches and deletes scenes for the scene screen, and carries out what the
 * sub-pages ask for. Each opened scene gets its own data source, client, balance relay and view
 * model; the previous one is closed first.
 */
internal class SceneScreenActions(
    private val store: KaSceneStore,
    private val host: SceneSubPageHost,
    private val stage: MutableState<Stage>,
    private val openSession: MutableState<String?>,
    private val shell: KaSceneShellState,
    private val languages: () -> Pair<Lang, Lang>,
    private val toast: (String) -> Unit,
) : SceneSubPageActions {
    /** The scene a Failed stage refers to. */
    var failedID: String? = null
        private set

    /** The last opened scene, else the newest openable one, else a new one. */
    fun enter(loggedIn: Boolean) {
        // When logged out, any open scene is dropped and the empty stage is shown; no scene is
        // chosen or created.
        if (!loggedIn) {
            close()
            stage.value = Stage.Empty
            return
        }
        // The stored current ID wins. Otherwise the first index entry marked openable is used, so
        // index order decides. With neither, a new scene is created, and createScene opens it on
        // success.
        val id = store.currentID ?: store.index.value.entries.firstOrNull { it.isOpenable }?.id
        if (id != null) open(id) else createScene()
    }

    fun open(id: String) {
        // The old scene is closed before the new one is read, so a failed read leaves no session
        // at all and a Failed stage, not the previous scene.
        close()
        try {
            // The result is unused; what matters is whether it throws. A storage error ends the
            // open before currentID or any object changes.
            store.session(id)
        } catch (e: KaSceneStorageErrorReason) {
            // Kept so that deleteScene can tell that the scene shown as failed is the one being
            // deleted.
            failedID = id
            stage.value = Stage.Failed(KaSceneStorageErrorPolicy.presentation(e))
            return
        }
        store.currentID = id
        // Source, relay and client are built fresh for this ID. The view model gets the same relay
        // instance the client holds.
        val source = KaSceneStoreDataSource(store, id)
        val relay = KaSceneBalanceRelay()
        val client = KaSceneAPIClient(source, relay)
        host.viewModel = KaSceneViewModel(source, client, store, relay)
        host.currentSessionID = id
        openSession.value = id
        shell.setHasSession(true)
        // Ready is set last, after the host, openSession and shell already point at this scene.
        stage.value = Stage.Ready(source, client, id)
    }

    /** The open scene's profile page (menu Profile and the summary card). */
    fun presentSceneProfile() {
        val s = host.viewModel?.session?.value ?: return
        // If the stored settings can't be read, the flag falls back to false instead of failing
        // the page.
        val mat = runCatching { store.session(s.sessionID).settings.matEnabledForCompose }.getOrDefault(false)
        host.present(SceneSubPage.SceneProfile(s.myProfile, s.peerProfile, s.myProfileFollowsGlobal, mat, s.myLang to s.peerLang))
    }

    private fun close() {
        // Closes the store session for the open ID, if there is one, then clears the shared state.
        // The stage is left for the caller to set.
        openSession.value?.let(store::closeSession)
        openSession.value = null
        host.viewModel?.dispose()
        host.viewModel = null
        shell.setHasSession(false)
    }

    override fun switchScene(id: String) {
        // Picking the scene that is already open only dismisses the page; it is not reloaded.
        host.dismiss()
        if (id != openSession.value) open(id)
    }

    override fun deleteScene(id: String) {
        // This is computed before close clears openSession. A scene counts as open when it is
        // either the live one or the one shown as failed.
        val wasOpen = id == openSession.value || id == failedID
        if (id == openSession.value) close()
        store.delete(id)
        // enter picks the next scene, and it creates a new one if no openable scene remains.
        if (wasOpen) enter(true)
    }

    /** A Partner scene in the home language pair, "mine" being the one the UI speaks. */
    override fun createScene() {
        val (native, foreign) = languages()
        val pair = KaSceneLanguageAnchor.resolve(native, foreign, KaSceneLanguageAnchor.uiLanguage())
        try {
            // Even a successful create can return a verdict with a notice, which is shown with the
            // verdict's arguments filled in.
            val (session, verdict) = store.create(KaScenePreset.Partner, pair.my.code, pair.peer.code)
            verdict.noticeKeyOrNull?.let { toast(KaSceneText.t(it, *verdict.argumentList.toTypedArray())) }
            host.dismiss()
            open(session.id)
        } catch (e: KaSceneCreateException) {
            when (val f = e.failure) {
                is KaSceneCreateFailure.LimitReached ->
                    f.verdict.noticeKeyOrNull?.let { toast(KaSceneText.t(it, *f.verdict.argumentList.toTypedArray())) }
                is KaSceneCreateFailure.Storage ->
                    toast(KaSceneText.t(KaSceneStorageErrorPolicy.presentation(f.reason).messageKey))
            }
            // On failure, a scene that is already open stays; only a screen with nothing open
            // falls back to Empty.
            if (openSession.value == null) stage.value = Stage.Empty
        }
    }

    /** An import may have replaced the open scene, so it is read again. */
    override fun onBackupImported() {
        val id = openSession.value
        // With no open scene, one is chosen as on entry; otherwise the same ID is reopened so that
        // the imported data is loaded.
        if (id == null) enter(true) else open(id)
    }

    override fun saveMyProfile(profile: KaScenePersonProfile, before: KaScenePersonProfile) {
        KaSceneGlobalProfile.save(profile)
        host.dismiss()
        // The global profile is saved and the page dismissed even when no scene is open.
        val id = openSession.value ?: return
        val follows = host.viewModel?.session?.value?.myProfileFollowsGlobal == true
        // A reload happens only when the scene follows the global profile and the policy says this
        // change needs it. Reopening rebuilds the view model.
        if (follows && KaSceneProfilePolicy.requiresSessionReload(before, profile)) open(id)
    }

    override fun saveSceneProfile(
        my: KaScenePersonProfile,
        peer: KaScenePersonProfile,
        followsGlobal: Boolean,
        swapLanguages: Boolean,
        matEnabled: Boolean,
        reloadSession: Boolean,
    ) {
        host.dismiss()
        val vm = host.viewModel ?: return
        val s = vm.session.value
        // Swapping exchanges the two language fields of the in-memory session; the profiles are
        // replaced as given.
        vm.updateSession(s.copy(
            myProfile = my,
            peerProfile = peer,
            myProfileFollowsGlobal = followsGlobal,
            myLang = if (swapLanguages) s.peerLang else s.myLang,
            peerLang = if (swapLanguages) s.myLang else s.peerLang,
        ))
        // The mat flag is written straight to the stored settings. A failure there is swallowed,
        // so the profile update above still stands.
        runCatching { store.update(vm.sessionID) { it.copy(settings = it.settings.copy(matEnabledForCompose = matEnabled)) } }
        // Reopening comes last, after both updates have been issued.
        if (reloadSession) open(vm.sessionID)
    }
}
