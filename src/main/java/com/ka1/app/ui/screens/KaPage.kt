/*
 * Provides shared pieces for sub-pages: a back action, a page scaffold with a header over a lazy
 * list, a selectable pill and a page of plain paragraphs. KaPage uses rememberPageBack for its
 * arrow. KaTextPage and the screens fill KaPage's list through its LazyListScope content.
 */
package com.ka1.app.ui.screens

import androidx.activity.compose.LocalOnBackPressedDispatcherOwner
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
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.ka1.app.ui.theme.KaIcon
import com.ka1.app.ui.theme.KaShape
import com.ka1.app.ui.theme.KaType
import com.ka1.app.ui.theme.LocalAccentStyle
import com.ka1.app.ui.theme.LocalPalette
import com.ka1.app.ui.theme.accentBackground
import com.ka1.app.ui.theme.PressFeedback
import com.ka1.app.ui.theme.imageVector
import com.ka1.app.ui.theme.pressable

/** Leaves the page the way the system back does, so Root's back rules apply. */
@Composable
internal fun rememberPageBack(): () -> Unit {
    // When no dispatcher owner is provided, the returned action does nothing.
    val owner = LocalOnBackPressedDispatcherOwner.current
    // Going through the dispatcher runs whatever back callbacks are registered, just as a system
    // back press would.
    return { owner?.onBackPressedDispatcher?.onBackPressed() }
}

/** A sub-page: a back arrow and title over a scrolling column. */
@Composable
internal fun KaPage(title: String, content: LazyListScope.() -> Unit) {
    val p = LocalPalette.current
    val back = rememberPageBack()
    // The background is applied before the status bar padding, so it also fills the area under the
    // status bar.
    Column(Modifier.fillMaxSize().background(p.pageContentBg).statusBarsPadding()) {
        Row(Modifier.fillMaxWidth().padding(horizontal = 8.dp, vertical = 6.dp), verticalAlignment = Alignment.CenterVertically) {
            // The 44 dp pressable box gives the arrow a larger touch area than its 24 dp icon,
            // with circular press feedback.
            Box(Modifier.size(44.dp).pressable(feedback = PressFeedback.Circular, onClick = back), Alignment.Center) {
                Icon(KaIcon.ChevronLeft.imageVector, "返回", Modifier.size(24.dp), tint = p.textPrimary)
            }
            Text(title, Modifier.padding(start = 8.dp), color = p.textPrimary, fontSize = KaType.h2)
        }
        // weight(1f) gives the list the height left under the header, so only the list scrolls.
        LazyColumn(
            Modifier.weight(1f).fillMaxWidth(),
            contentPadding = PaddingValues(horizontal = 20.dp, vertical = 8.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
            content = content,
        )
    }
}

/** A choice pill, filled while selected; each row of pills passes its own padding. */
@Composable
internal fun KaPill(label: String, selected: Boolean, horizontal: Dp, vertical: Dp, onClick: () -> Unit) {
    val p = LocalPalette.current
    val accent = LocalAccentStyle.current
    // Selected pills draw the skin's control gradient through accentBackground with selectedFill,
    // and the rest use pillSurface. Selected text takes the accent's on-colour for expressive
    // styles and selectedOn otherwise. Because pressable comes before padding, the padded area is
    // tappable too.
    Text(
        label,
        Modifier.then(if (selected) Modifier.accentBackground(accent.controlGradient(p.isDark), p.selectedFill, KaShape.Pill) else Modifier.background(p.pillSurface, KaShape.Pill))
            .pressable(onClick = onClick, shape = KaShape.Pill).padding(horizontal = horizontal, vertical = vertical),
        color = if (!selected) p.textSecondary else if (accent.isExpressive) accent.controlOnColor(p.isDark) else p.selectedOn,
        fontSize = KaType.sm,
    )
}

/** A plain text page: one paragraph per item. */
@Composable
internal fun KaTextPage(title: String, paragraphs: List<String>) {
    val p = LocalPalette.current
    KaPage(title) {
        // Each paragraph is its own lazy item, so KaPage's 10 dp spacing separates them.
        paragraphs.forEach { item { Text(it, color = p.textSecondary, fontSize = KaType.body) } }
    }
}
