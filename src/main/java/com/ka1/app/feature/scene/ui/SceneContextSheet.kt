package com.ka1.app.feature.scene.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.unit.dp
import com.ka1.app.feature.scene.KaSceneFeature
import com.ka1.app.feature.scene.KaSceneText
import com.ka1.app.feature.scene.KaSceneTurn
import com.ka1.app.feature.scene.KaSceneViewModel
import com.ka1.app.feature.scene.core.KaSceneStore
import com.ka1.app.ui.theme.KaPalette
import com.ka1.app.ui.theme.KaType
import com.ka1.app.ui.theme.pressable

/**
 * The context page: earlier chat lines the requests carry as history. Lines come from the
 * clipboard or are typed; a tapped line can be copied or deleted. Adding stops at the context
 * limit or when the scene's storage is full.
 */
@Suppress("UNCHECKED_CAST")
internal fun sceneContextListContent(
    enabled: Boolean,
    items: List<*>,
    palette: KaPalette,
    selected: MutableState<*>,
    sceneID: String,
    store: KaSceneStore,
    editing: MutableState<*>,
    draft: MutableState<*>,
    copied: MutableState<*>,
    clipboard: ClipboardManager,
    vm: KaSceneViewModel,
    scope: LazyListScope,
) {
    val rows = items as List<KaSceneTurn>
    val pick = selected as MutableState<String?>
    val typing = editing as MutableState<Boolean>
    val text = draft as MutableState<String>
    val copiedID = copied as MutableState<String?>
    val max = KaSceneFeature.contextMaxEntries
    val canAdd = rows.size < max && store.appendVerdict(sceneID).isAllowed
    val hint = SceneContextHint(palette)
    scope.item { hint(this) }
    if (rows.isEmpty()) {
        scope.item {
            Column {
                Text(KaSceneText.t("scene.context.empty_title"), color = palette.textPrimary, fontSize = KaType.body)
                Text(KaSceneText.t("scene.context.empty"), color = palette.textSecondary, fontSize = KaType.sm)
            }
        }
    }
    scope.items(rows, key = { it.id }) { row ->
        SceneCardBlock(KaSceneText.t("scene.context.row")) {
            Text(row.sourceText, Modifier.fillMaxWidth().pressable(onClick = { pick.value = row.id }), color = palette.textPrimary, fontSize = KaType.sm)
            if (pick.value == row.id) {
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    SceneButton(KaSceneText.t(if (copiedID.value == row.id) "scene.action.copied" else "scene.action.copy"), filled = false) {
                        clipboard.setText(AnnotatedString(row.sourceText))
                        copiedID.value = row.id
                    }
                    SceneButton(KaSceneText.t("scene.context.row_delete"), filled = false) { vm.removeTurn(row.id) }
                }
            }
        }
    }
    scope.item {
        Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            if (typing.value) {
                TextField(text.value, { text.value = it }, Modifier.fillMaxWidth(), placeholder = { Text(KaSceneText.t("scene.context.ask_hint")) })
                SceneButton(KaSceneText.t("scene.context.ask_paste"), enabled = canAdd) {
                    if (vm.addContext(text.value)) { text.value = ""; typing.value = false }
                }
            }
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                SceneButton(KaSceneText.t("scene.context.add_from_clipboard"), enabled = canAdd && enabled) {
                    vm.addContext(clipboard.getText()?.text.orEmpty())
                }
                if (!typing.value) SceneButton(KaSceneText.t("scene.action.edit"), filled = false, enabled = canAdd) { typing.value = true }
            }
            Text(KaSceneText.t("scene.context.count", rows.size.toString(), max.toString()), color = palette.textMuted, fontSize = KaType.xs)
        }
    }
}
