/*
 * Draws one tappable list row in the history package: a tinted leading icon, a title that takes
 * the spare width, a muted record count and a trailing chevron, with the whole padded row
 * responding to presses.
 */
package com.ka1.app.feature.history

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.ka1.app.ui.theme.KaIcon
import com.ka1.app.ui.theme.KaType
import com.ka1.app.ui.theme.LocalPalette
import com.ka1.app.ui.theme.imageVector
import com.ka1.app.ui.theme.pressable

/** A day or a folder: icon, title, how many records it holds, and a chevron. */
@Composable
internal fun FolderLikeRow(icon: KaIcon, title: String, count: Int, onClick: () -> Unit) {
    // Colours come from the theme palette: the accent tints the leading icon, and the muted colour
    // is used for the count and the chevron.
    val p = LocalPalette.current
    // pressable comes before padding, so the padding around the content is part of the press
    // target.
    Row(
        Modifier.fillMaxWidth().pressable(onClick = onClick).padding(horizontal = 20.dp, vertical = 14.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The icon has no content description because the title beside it names the row.
        Icon(icon.imageVector, null, Modifier.size(22.dp), tint = p.accent)
        Spacer(Modifier.width(12.dp))
        // weight(1f) gives the title all the width the other children leave, which keeps the count
        // and the chevron at the right edge.
        Text(title, Modifier.weight(1f), color = p.textPrimary, fontSize = KaType.body)
        // The count is shown with a suffix, so a count of 3 reads "3 条".
        Text("$count 条", color = p.textMuted, fontSize = KaType.sm)
        Icon(KaIcon.ChevronRight.imageVector, null, Modifier.size(20.dp), tint = p.textMuted)
    }
}
