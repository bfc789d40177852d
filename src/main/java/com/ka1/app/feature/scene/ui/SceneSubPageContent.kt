/*
 * Renders the sub-page the host currently holds over the scene screen, along with the shared frame
 * and button those pages use. SceneSubPageContent draws nothing until the host has both a page and
 * actions, then routes by page type. Pages that edit things hand the result to
 * SceneSubPageActions, which decides about dismissing and reloading. The context and memo pages
 * need a view model and render nothing without one, while the glossary page accepts null.
 * Page-local state such as drafts, selection and pending deletes lives in remember, so it is lost
 * when the page leaves composition.
 */
package com.ka1.app.feature.scene.ui

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.unit.dp
import com.ka1.app.feature.scene.KaSceneFeature
import com.ka1.app.feature.scene.KaSceneText
import com.ka1.app.feature.scene.KaSceneViewModel
import com.ka1.app.feature.scene.core.KaRuSlangTable
import com.ka1.app.feature.scene.core.KaSceneGlossaryPolicy
import com.ka1.app.feature.scene.core.KaSceneIndexEntry
import com.ka1.app.feature.scene.core.KaSceneMemoEditPolicy
import com.ka1.app.feature.scene.core.KaSceneStorageLimits
import com.ka1.app.feature.scene.core.KaSceneStore
import com.ka1.app.feature.scene.core.KaWordMemo
import com.ka1.app.feature.scene.core.KaWordMemoKind
import com.ka1.app.ui.theme.KaIcon
import com.ka1.app.ui.theme.KaShape
import com.ka1.app.ui.theme.KaType
import com.ka1.app.ui.theme.LocalPalette
import com.ka1.app.ui.theme.imageVector
import com.ka1.app.ui.theme.pressable
import java.util.UUID

/** The page [host] presents, over the scene; back (or the header arrow) dismisses it. */
@Composable
internal fun SceneSubPageContent(host: SceneSubPageHost, store: KaSceneStore, toast: (String) -> Unit) {
    // With no page, or no actions to carry out saves, nothing is drawn, and because BackHandler is
    // never reached, back is not intercepted.
    val page = host.page ?: return
    val actions = host.actions ?: return
    val vm = host.viewModel
    // While a page is shown, system back dismisses the page instead of passing through.
    BackHandler(onBack = host::dismiss)
    when (page) {
        is SceneSubPage.MyProfile -> SceneProfilePage(SceneProfileMode.GlobalMine, page.profile, page.profile, true, false, null, {
            // The page's own profile is passed as both the initial value and the "before" value,
            // so saveMyProfile compares the edit against what was shown.
            actions.saveMyProfile(it.my, page.profile)
        }, host::dismiss)
        is SceneSubPage.SceneProfile -> SceneProfilePage(SceneProfileMode.Scene, page.my, page.peer, page.followsGlobal, page.matEnabled, page.pair, {
            // Every field of the result is forwarded; dismissing and any reload are left to the
            // actions.
            actions.saveSceneProfile(it.my, it.peer, it.followsGlobal, it.swapLanguages, it.matEnabled, it.reloadSession)
        }, host::dismiss)
        SceneSubPage.Switcher -> SwitcherPage(host, actions)
        SceneSubPage.Backup -> SceneBackupPage(store, actions, toast, host::dismiss)
        // Without a view model these pages render nothing, but back still dismisses them.
        SceneSubPage.Context -> if (vm != null) ContextPage(vm, store, host::dismiss)
        // The glossary takes a possibly null view model and then works from an empty turn list.
        SceneSubPage.Glossary -> GlossaryPage(vm, host::dismiss)
        SceneSubPage.Memo -> if (vm != null) MemoPage(vm, host::dismiss)
    }
}

/** Header with a back arrow, then the page's list. */
@Composable
internal fun SubPageFrame(title: String, onBack: () -> Unit, content: LazyListScope.() -> Unit) {
    val p = LocalPalette.current
    Column(Modifier.fillMaxSize()) {
        Row(Modifier.fillMaxWidth().padding(horizontal = 8.dp, vertical = 10.dp), verticalAlignment = Alignment.CenterVertically) {
            // Padding comes after pressable, so the padded area around the arrow is part of the
            // tap target.
            Box(Modifier.pressable(onClick = onBack).padding(8.dp)) {
                Icon(KaIcon.ChevronLeft.imageVector, KaSceneText.t("scene.header.back"), Modifier.size(22.dp), tint = p.textPrimary)
            }
            Text(title, color = p.textPrimary, fontSize = KaType.h2)
        }
        // The caller's content is added straight into this LazyColumn's list scope.
        LazyColumn(
            Modifier.fillMaxSize(),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
            content = content,
        )
    }
}

/**
 * A pill button. When disabled it keeps the same fill at 40% alpha, and enabled is also passed on
 * to pressable.
 */
@Composable
internal fun SceneButton(label: String, filled: Boolean = true, enabled: Boolean = true, onClick: () -> Unit) {
    val p = LocalPalette.current
    val fill = if (filled) p.primaryButtonFill else p.pillSurface
    Box(
        Modifier.background(if (enabled) fill else fill.copy(alpha = 0.4f), KaShape.Pill)
            .pressable(enabled = enabled, shape = KaShape.Pill, onClick = onClick)
            .padding(horizontal = 14.dp, vertical = 8.dp),
    ) {
        Text(label, color = if (filled) Color.White else p.textPrimary, fontSize = KaType.sm)
    }
}

@Composable
private fun SwitcherPage(host: SceneSubPageHost, actions: SceneSubPageActions) {
    val entries = host.switcherEntries
    val pendingDelete = remember { mutableStateOf<KaSceneIndexEntry?>(null) }
    val menuFor = remember { mutableStateOf<String?>(null) }
    // The cap comes from the default limits. Creating is offered only while fewer openable entries
    // than the cap exist, so entries that aren't openable don't count. For example, with a cap of
    // 10, ten openable entries plus two others block creating.
    val max = KaSceneStorageLimits.default.maxSessionCount
    val content = SceneSwitcherListContent(
        entries, max, LocalPalette.current, host.currentSessionID.orEmpty(), actions::switchScene, host::dismiss,
        pendingDelete, menuFor, entries.count { it.isOpenable } < max, actions::createScene,
    )
    SubPageFrame(KaSceneText.t("scene.switcher.title"), host::dismiss) { content(this) }
    // A pending delete shows a confirm dialog. Confirming clears the pending entry and then
    // deletes; dismissing or cancelling only clears it.
    pendingDelete.value?.let { entry ->
        AlertDialog(
            onDismissRequest = { pendingDelete.value = null },
            title = { Text(KaSceneText.t("scene.switcher.delete.confirm")) },
            text = { Text(KaSceneText.t("scene.switcher.delete.message")) },
            confirmButton = {
                TextButton({ pendingDelete.value = null; actions.deleteScene(entry.id) }) { Text(KaSceneText.t("scene.switcher.delete")) }
            },
            dismissButton = { TextButton({ pendingDelete.value = null }) { Text(KaSceneText.t("scene.profile.cancel")) } },
        )
    }
}

@Composable
private fun ContextPage(vm: KaSceneViewModel, store: KaSceneStore, onBack: () -> Unit) {
    val turns by vm.turns.collectAsState()
    // Selection, edit mode, draft text and the copied marker are page-local, and they are handed
    // to the list content as MutableState holders, not values.
    val selected = remember { mutableStateOf<String?>(null) }
    val editing = remember { mutableStateOf(false) }
    val draft = remember { mutableStateOf("") }
    val copied = remember { mutableStateOf<String?>(null) }
    // Only turns marked contextOnly are listed, and asking is gated by the feature flag.
    val content = SceneContextListContent(
        KaSceneFeature.contextAskEnabled, turns.filter { it.contextOnly }, LocalPalette.current, selected, vm.sessionID,
        store, editing, draft, copied, LocalClipboardManager.current, vm,
    )
    SubPageFrame(KaSceneText.t("scene.context.title"), onBack) { content(this) }
}

/** Slang met in this scene's messages first; a search runs over the whole table. */
@Composable
private fun GlossaryPage(vm: KaSceneViewModel?, onBack: () -> Unit) {
    val p = LocalPalette.current
    // A null view model yields an empty list, so only the table's own entries can show.
    val turns = vm?.turns?.collectAsState()?.value.orEmpty()
    val query = remember { mutableStateOf("") }
    val table = KaRuSlangTable.bundledFallback
    // Both the source and headline texts of every turn are scanned against the table. Keying
    // remember on turns redoes the scan only when the turn list changes.
    val met = remember(turns) { KaSceneGlossaryPolicy.collect(turns.map { it.sourceText } + turns.map { it.headlineText }, table) }
    // A blank query shows the slang met in this scene, or the whole table when none was met. A
    // non-blank query filters the whole table, not just the entries that were met.
    val shown = if (query.value.isBlank()) met.ifEmpty { table.entries } else KaSceneGlossaryPolicy.filter(table.entries, query.value)
    SubPageFrame(KaSceneText.t("scene.glossary.title"), onBack) {
        item { Text(KaSceneText.t("scene.glossary.subtitle"), color = p.textSecondary, fontSize = KaType.sm) }
        item {
            TextField(query.value, { query.value = it }, Modifier.fillMaxWidth(), placeholder = { Text(KaSceneText.t("scene.glossary.search")) })
        }
        items(shown, key = { it.id }) { e ->
            SceneCardBlock("") {
                // The forms are joined with slashes, and the full form is added in parentheses
                // when present. For example, forms [a, b] with full c give "a / b (c)".
                Text(e.forms.joinToString(" / ") + (e.full?.let { " ($it)" } ?: ""), color = p.textPrimary, fontSize = KaType.body)
                // The gloss is always requested with the "zh" argument.
                Text(e.localizedGloss("zh"), color = p.textSecondary, fontSize = KaType.sm)
            }
        }
    }
}

/** Word memos: terms to avoid or prefer, edited as one separated line each. */
@Composable
private fun MemoPage(vm: KaSceneViewModel, onBack: () -> Unit) {
    val p = LocalPalette.current
    val session by vm.session.collectAsState()
    val draft = remember { mutableStateOf<MemoDraft?>(null) }
    // Each change writes a whole new memo list into a copy of the current session through the view
    // model.
    fun save(memos: List<KaWordMemo>) = vm.updateSession(session.copy(memos = memos))
    SubPageFrame(KaSceneText.t("scene.memo.title"), onBack) {
        item { Text(KaSceneText.t("scene.memo.subtitle"), color = p.textSecondary, fontSize = KaType.sm) }
        items(session.memos, key = { it.id }) { m ->
            SceneCardBlock(KaSceneText.t("scene.memo.kind.${m.kind.wire}")) {
                Text(KaSceneMemoEditPolicy.joinTerms(m.terms), color = p.textPrimary, fontSize = KaType.body)
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    SceneButton(KaSceneText.t("scene.memo.edit"), filled = false) {
                        // Editing loads the memo's terms joined into one line. Setting isNew to
                        // false makes save replace the memo by ID.
                        draft.value = MemoDraft(m.id, false, KaSceneMemoEditPolicy.joinTerms(m.terms), m.kind)
                    }
                    // Deleting saves the list without the entry whose ID matches.
                    SceneButton(KaSceneText.t("scene.memo.delete"), filled = false) { save(session.memos.filterNot { it.id == m.id }) }
                }
            }
        }
        item {
            val d = draft.value
            // With no draft, the add button shows while canAdd allows the current count; otherwise
            // a full notice takes its place.
            if (d == null) {
                if (KaSceneMemoEditPolicy.canAdd(session.memos.size)) {
                    SceneButton(KaSceneText.t("scene.memo.add")) {
                        // A new draft gets a random UUID, empty text and Avoid as its starting
                        // kind.
                        draft.value = MemoDraft(UUID.randomUUID().toString(), true, "", KaWordMemoKind.Avoid)
                    }
                } else {
                    Text(KaSceneText.t("scene.memo.full"), color = p.textMuted, fontSize = KaType.sm)
                }
            } else {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    TextField(d.text, { draft.value = d.copy(text = it) }, Modifier.fillMaxWidth(),
                        placeholder = { Text(KaSceneText.t("scene.memo.terms.hint")) })
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        // There is one toggle per memo kind, and the selected kind is drawn
                        // filled.
                        KaWordMemoKind.entries.forEach { k ->
                            SceneButton(
                                KaSceneText.t("scene.memo.kind.${k.wire}"),
                                filled = d.kind == k,
                            ) { draft.value = d.copy(kind = k) }
                        }
                    }
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        // Save is enabled only while canSave accepts the current text.
                        SceneButton(KaSceneText.t("scene.profile.save"), enabled = KaSceneMemoEditPolicy.canSave(d.text)) {
                            // Terms are parsed back from the line. A new memo is appended, an
                            // existing one is replaced in place by ID, and then the draft is
                            // closed.
                            val memo = KaWordMemo(d.id, KaSceneMemoEditPolicy.parseTerms(d.text), d.kind)
                            save(if (d.isNew) session.memos + memo else session.memos.map { if (it.id == d.id) memo else it })
                            draft.value = null
                        }
                        SceneButton(KaSceneText.t("scene.profile.cancel"), filled = false) { draft.value = null }
                    }
                }
            }
        }
    }
}
