/*
 * Builds the scene switcher page as lazy list items and draws the scene rows inside it.
 * sceneSwitcherListContent adds four items in a fixed order: the subtitle, the list card, then a
 * new-scene button or a limit note, and finally the count. SceneSwitcherSheetContent draws one row
 * per entry. Its in-place menu and delete request live in two MutableState holders owned by the
 * caller, menuFor and pendingDelete, so the caller sees each change as it happens. SceneNote and
 * SceneListCard are small styled building blocks shared by these views.
 */
package com.ka1.app.feature.scene.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.ka1.app.feature.scene.KaSceneText
import com.ka1.app.feature.scene.core.KaSceneIndexEntry
import com.ka1.app.ui.theme.KaPalette
import com.ka1.app.ui.theme.KaShape
import com.ka1.app.ui.theme.KaType
import com.ka1.app.ui.theme.LocalPalette
import com.ka1.app.ui.theme.pressable

/** The switcher page: limit subtitle, the scene list card, "new scene" (while below the limit) and the count. */
internal fun sceneSwitcherListContent(
    entries: List<KaSceneIndexEntry>,
    max: Int,
    palette: KaPalette,
    currentID: String,
    onPick: (String) -> Unit,
    onBack: () -> Unit,
    pendingDelete: MutableState<KaSceneIndexEntry?>,
    menuFor: MutableState<String?>,
    enabled: Boolean,
    onAction: () -> Unit,
    scope: LazyListScope,
) {
    // The item lambdas call holder objects built once per call of this function, outside the item
    // content itself.
    val subtitle = SceneSwitcherSubtitle(max, palette)
    scope.item { subtitle(this) }
    val list = SceneSwitcherListItem(entries, currentID, onPick, onBack, pendingDelete, palette, menuFor)
    scope.item { list(this) }
    // The passed-in enabled flag alone picks the button or the note. The note fills in max, so max
    // = 5 passes "5" to "scene.switcher.full".
    scope.item {
        if (enabled) SceneButton(KaSceneText.t("scene.switcher.new"), onClick = onAction)
        else SceneNote(KaSceneText.t("scene.switcher.full", max.toString()))
    }
    val count = SceneSwitcherCountNote(entries, max)
    scope.item { count(this) }
}

/** One row per scene; a tap opens it, the row's menu offers delete. Broken scenes can only be deleted. */
@Composable
internal fun SceneSwitcherSheetContent(
    entries: List<KaSceneIndexEntry>,
    currentID: String,
    onPick: (String) -> Unit,
    onBack: () -> Unit,
    pendingDelete: MutableState<KaSceneIndexEntry?>,
    palette: KaPalette,
    menuFor: MutableState<String?>,
) {
    // An empty list shows only the muted empty text and returns, so no rows or menus are drawn.
    if (entries.isEmpty()) {
        Text(KaSceneText.t("scene.switcher.empty"), color = palette.textMuted, fontSize = KaType.sm)
        return
    }
    // A tap on an openable entry picks it by id. A tap on any other entry opens that row's menu
    // instead, so a broken scene still offers delete.
    entries.forEach { e ->
        Row(
            Modifier.fillMaxWidth()
                .pressable(onClick = { if (e.isOpenable) onPick(e.id) else menuFor.value = e.id })
                .padding(vertical = 10.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Column(Modifier.weight(1f)) {
                // A blank title falls back to the entry's own localized fallback key.
                val title = e.title.ifEmpty { KaSceneText.t(e.fallbackTitleKey) }
                Text(title, color = palette.textPrimary, fontSize = KaType.body)
                Text(
                    when {
                        // Broken is checked first, so a current scene that cannot be opened reads
                        // as broken, not current.
                        !e.isOpenable -> KaSceneText.t("scene.switcher.broken")
                        e.id == currentID -> KaSceneText.t("scene.switcher.current")
                        else -> KaSceneText.t("scene.switcher.messages", e.messageCount.toString())
                    },
                    color = palette.textSecondary, fontSize = KaType.xs,
                )
            }
            // The row's menu opens in place (one action), so no popup window is needed.
            if (menuFor.value == e.id) {
                // menuFor is cleared before the entry is handed to pendingDelete, so the row
                // returns to "⋯" while the caller takes the delete request.
                SceneButton(KaSceneText.t("scene.switcher.delete"), filled = false) { menuFor.value = null; pendingDelete.value = e }
            } else {
                // menuFor holds a single id, so at most one row shows its delete button. Opening
                // another row's menu closes the previous one.
                Text("⋯", Modifier.pressable(onClick = { menuFor.value = e.id }).padding(8.dp), color = palette.textSecondary)
            }
        }
    }
}

/**
 * Muted, extra-small text in the current palette's colours.
 */
@Composable
internal fun SceneNote(text: String) {
    Text(text, color = LocalPalette.current.textMuted, fontSize = KaType.xs)
}

/**
 * A full-width column on the card surface with the tile shape; its children are spaced 2 dp apart.
 */
@Composable
internal fun SceneListCard(content: @Composable ColumnScope.() -> Unit) {
    Column(
        Modifier.fillMaxWidth().background(LocalPalette.current.cardSurface, KaShape.Tile).padding(horizontal = 14.dp, vertical = 4.dp),
        verticalArrangement = Arrangement.spacedBy(2.dp),
        content = content,
    )
}
