/*
 * Lazy-list item that passes login status and the login callback straight to FeedbackRewardNotice.
 */
package com.ka1.app.feature.feedback

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

@Composable
internal fun LazyItemScope.FeedbackRewardNoticeItem(
    loggedIn: Boolean,
    onLogin: () -> Unit,
) {
    FeedbackRewardNotice(loggedIn = loggedIn, onLogin = onLogin)
}
