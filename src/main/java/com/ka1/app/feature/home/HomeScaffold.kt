/*
 * Lays out home as a full-height column. On top is a weighted content sheet with rounded bottom
 * corners that holds the top bar and the mode's pane. Below it is the bottom bar, centred and kept
 * above the navigation bar. The outer accent gradient shows around the sheet's rounded corners and
 * behind the bottom bar.
 */
package com.ka1.app.feature.home

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import com.ka1.app.ui.theme.LocalAccentStyle
import com.ka1.app.ui.theme.LocalPalette
import com.ka1.app.ui.theme.accentBackground

/**
 * Home's frame: the top bar ([topContent]) over the mode's pane ([paneContent]) on the rounded
 * content sheet, and the bottom bar ([bottomContent]) below it, each kept within the layout's
 * maximum widths.
 */
@Composable
internal fun HomeScaffold(
    mode: HomeMode,
    layout: HomeLayoutMetrics,
    topContent: HomeShellTopContent,
    paneContent: HomeShellPaneContent,
    bottomContent: HomeShellBottomContent,
) {
    val p = LocalPalette.current
    val accent = LocalAccentStyle.current
    val radius = HomeVisualPolicy.ContentBottomRadiusDp.dp
    Column(Modifier.fillMaxSize().accentBackground(accent.bottomGradient(p.isDark), p.homeBottomBg)) {
        // The sheet takes all the height the bottom bar leaves. Text mode uses a flat input
        // background instead of the accent gradient. Status-bar padding comes after the
        // background, so the colour reaches under the status bar.
        Column(
            Modifier.weight(1f).fillMaxWidth()
                .clip(RoundedCornerShape(bottomStart = radius, bottomEnd = radius))
                .then(if (mode == HomeMode.Text) Modifier.background(p.textInputAreaBg) else Modifier.accentBackground(accent.topGradient(p.isDark), p.homeContentBg))
                .statusBarsPadding(),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            topContent()
            // The cap adds the padding on both sides. With a 600dp content width and 16dp padding,
            // for example, the box is at most 632dp wide and leaves 600dp for the pane.
            Box(
                Modifier.weight(1f)
                    .widthIn(max = (layout.contentMaxWidthDp + 2 * layout.horizontalPaddingDp).dp)
                    .fillMaxWidth()
                    .padding(horizontal = layout.horizontalPaddingDp.dp),
            ) { paneContent() }
        }
        // The bottom bar is centred within its width cap and handed the layout metrics to size
        // itself.
        Box(Modifier.fillMaxWidth().navigationBarsPadding(), contentAlignment = Alignment.Center) {
            Box(Modifier.widthIn(max = layout.controlContainerMaxWidthDp.dp)) { bottomContent(layout) }
        }
    }
}
