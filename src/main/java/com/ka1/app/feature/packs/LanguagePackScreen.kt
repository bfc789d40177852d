/*
 * Lists the offline language packs from a LanguagePackRepository and lets the user act on each one
 * according to its state. The repository is created once per composition and refreshed when the
 * screen appears, and its packs flow drives the list. Each button launches the matching suspend
 * call in the screen's coroutine scope, and the rows redraw whenever packs emits.
 */
package com.ka1.app.feature.packs

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.ka1.app.ui.screens.KaPage
import com.ka1.app.ui.theme.KaShape
import com.ka1.app.ui.theme.KaType
import com.ka1.app.ui.theme.LocalPalette
import kotlinx.coroutines.launch

/** Offline translation packs: each pairs Chinese with one language and downloads, retries or deletes. */
@Composable
fun LanguagePackScreen() {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // remember keeps one repository across recompositions; a new one is created only when the
    // screen leaves composition and comes back.
    val repository = remember { LanguagePackRepository(context) }
    val packs by repository.packs.collectAsState()
    // Keyed on Unit, so refresh runs once each time the screen enters composition.
    LaunchedEffect(Unit) { repository.refresh() }
    val p = LocalPalette.current
    KaPage("离线语言包") {
        item { Text("下载后，对话与文本翻译可在无网络时使用（含中文包）。", color = p.textSecondary, fontSize = KaType.sm) }
        packs.forEach { pack ->
            item(pack.languageTag) {
                Column(Modifier.fillMaxWidth().background(p.cardSurface, KaShape.Tile).padding(horizontal = 14.dp, vertical = 8.dp)) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Column(Modifier.weight(1f)) {
                            Text("${pack.displayName} · ${pack.nativeName}", color = p.textPrimary, fontSize = KaType.body)
                            Text(
                                when (val s = pack.state) {
                                    PackState.Missing -> pack.sizeLabel
                                    is PackState.Downloading -> "下载中…"
                                    PackState.Installed -> "已下载"
                                    is PackState.Failed -> s.reason
                                },
                                color = if (pack.state is PackState.Failed) p.danger else p.textMuted,
                                fontSize = KaType.xs,
                            )
                        }
                        when (pack.state) {
                            // Jobs in rememberCoroutineScope are cancelled when the screen leaves
                            // composition, so a call that is still running at that point is
                            // cancelled along with it.
                            PackState.Missing -> TextButton({ scope.launch { repository.download(pack.languageTag) } }) { Text("下载", color = p.accent) }
                            PackState.Installed -> TextButton({ scope.launch { repository.delete(pack.languageTag) } }, content = deletePackButtonContent)
                            is PackState.Failed -> TextButton({ scope.launch { repository.retry(pack.languageTag) } }) { Text("重试", color = p.accent) }
                            is PackState.Downloading -> Unit
                        }
                    }
                    (pack.state as? PackState.Downloading)?.let { d ->
                        if (d.fraction.isNaN()) LinearProgressIndicator(Modifier.fillMaxWidth()) else LinearProgressIndicator({ d.fraction }, Modifier.fillMaxWidth())
                    }
                }
            }
        }
    }
}
