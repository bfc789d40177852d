/*
 * Settings page holding a theme skin list, a reduce-motion switch and the diagnostics switches.
 * Skin and reduce motion come from the view model's flows and change through its setters. The two
 * diagnostics switches keep local copies of the uploader's flags, refreshed from what each action
 * returns or sets. The upload switch exists only while diagnostics is on.
 */
package com.ka1.app.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.unit.dp
import com.ka1.app.core.KaDiagLogUploader
import com.ka1.app.ui.theme.KaShape
import com.ka1.app.ui.theme.KaType
import com.ka1.app.ui.theme.LocalPalette
import com.ka1.app.ui.theme.ThemeSkin
import com.ka1.app.ui.theme.accentBackground
import com.ka1.app.ui.theme.pressable
import com.ka1.app.vm.AppViewModel

/** Theme skin, reduced motion and the diagnostics switches. */
@Composable
fun SettingsScreen(vm: AppViewModel) {
    val p = LocalPalette.current
    val skin by vm.themeSkin.collectAsState()
    val reduceMotion by vm.reduceMotion.collectAsState()
    // The uploader's flags are plain fields; the switches mirror what each toggle returns.
    var diag by remember { mutableStateOf(KaDiagLogUploader.diagEnabled) }
    // Read once on first composition; after that it changes only through the toggles below.
    var upload by remember { mutableStateOf(KaDiagLogUploader.enabled) }
    KaPage("设置") {
        item { Text("主题", color = p.textMuted, fontSize = KaType.sm) }
        // One row per ThemeSkin entry; the row matching the current skin gets the accent
        // background and the 使用中 mark.
        ThemeSkin.entries.forEach { s ->
            item {
                // The whole row is pressable. Tapping calls setThemeSkin, and the highlight moves
                // once the skin flow emits.
                Row(
                    Modifier.fillMaxWidth()
                        .then(if (s == skin) Modifier.accentBackground(s.accentStyle.currentRowGradient(p.isDark), p.selectionContainer, KaShape.Tile) else Modifier.background(p.cardSurface, KaShape.Tile))
                        .pressable(shape = KaShape.Tile) { vm.setThemeSkin(s) }.padding(14.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    val gradient = s.accentStyle.controlGradient(p.isDark)
                    // Expressive skins show their control gradient as the swatch, and the others
                    // show their flat preview colour.
                    val swatch = if (s.accentStyle.isExpressive) Modifier.background(Brush.linearGradient(gradient), CircleShape) else Modifier.background(s.previewColor, CircleShape)
                    Box(Modifier.size(24.dp).then(swatch))
                    Spacer(Modifier.width(12.dp))
                    Text(s.display, Modifier.weight(1f), color = p.textPrimary, fontSize = KaType.body)
                    if (s == skin) Text("使用中", color = p.accent, fontSize = KaType.sm)
                }
            }
        }
        item { Text("动效", color = p.textMuted, fontSize = KaType.sm) }
        // There is no local state: the switch shows the flow's value and changes only when the
        // flow does.
        item { SwitchRow("减少动效", "页面切换与展开几乎不带动画", reduceMotion) { vm.setReduceMotion(it) } }
        item { Text("诊断", color = p.textMuted, fontSize = KaType.sm) }
        item {
            SwitchRow("开发者诊断", "记录详细日志，便于排查问题", diag) {
                // toggleDiag returns the new state, and the upload flag is read again right after,
                // so both switches match the uploader.
                diag = KaDiagLogUploader.toggleDiag()
                upload = KaDiagLogUploader.enabled
            }
        }
        // The upload switch is offered only while diagnostics is on.
        if (diag) item {
            SwitchRow("上传诊断日志", "日志与设备型号会发送给开发者", upload) {
                KaDiagLogUploader.setEnabled(it)
                // The switch mirrors the requested value instead of reading the field back.
                upload = it
            }
        }
    }
}

/**
 * A titled row with a hint and a switch. The caller owns the checked value, so the switch moves
 * only when the caller updates it.
 */
@Composable
private fun SwitchRow(title: String, hint: String, checked: Boolean, onChange: (Boolean) -> Unit) {
    val p = LocalPalette.current
    Row(Modifier.fillMaxWidth().background(p.cardSurface, KaShape.Tile).padding(horizontal = 14.dp, vertical = 10.dp), verticalAlignment = Alignment.CenterVertically) {
        Column(Modifier.weight(1f)) {
            Text(title, color = p.textPrimary, fontSize = KaType.body)
            Text(hint, color = p.textMuted, fontSize = KaType.xs)
        }
        Switch(checked, onChange)
    }
}
