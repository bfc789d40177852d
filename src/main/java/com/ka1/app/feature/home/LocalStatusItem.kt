/*
 * Renders the local status string as one full-width, muted, small-type text row inside a lazy
 * list.
 */
package com.ka1.app.feature.home

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.ka1.app.ui.theme.KaType
import com.ka1.app.ui.theme.LocalPalette

@Composable
internal fun LazyItemScope.LocalStatusItem(
    localStatus: String,
) {
    // The palette comes from the composition local, so the text colour follows whichever palette
    // is provided above this item.
    val palette = LocalPalette.current
    // The fixed tag local-dialogue-status lets UI tests find this row whatever text it shows.
    Text(
        text = localStatus,
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 8.dp, vertical = 8.dp)
            .testTag("local-dialogue-status"),
        color = palette.textMuted,
        fontSize = KaType.sm,
    )
}
