/*
 * Lazy-list item content that renders only a blank 100 dp Spacer, held as a top-level value so the
 * same lambda can be passed to item calls.
 */
package com.ka1.app.feature.feedback

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal val feedbackBottomSpacerItem: @Composable LazyItemScope.() -> Unit = { Spacer(Modifier.height(100.dp)) }
