package com.ka1.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.ka1.app.ui.theme.KaPalette

/** The destructive-action label of the delete button. */
@Composable
internal fun RowScope.DeleteLabel(p: KaPalette) {
    // The RowScope receiver limits this label to Row content.
    Text("删除", color = p.danger)
}
