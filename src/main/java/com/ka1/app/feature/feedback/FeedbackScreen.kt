package com.ka1.app.feature.feedback

import android.graphics.Bitmap
import android.os.Build
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import com.ka1.app.BuildConfig
import com.ka1.app.auth.AuthService
import com.ka1.app.feature.history.nonNullKey
import com.ka1.app.ui.screens.KaPage
import com.ka1.app.ui.theme.KaShape
import com.ka1.app.ui.theme.KaType
import com.ka1.app.ui.theme.LocalPalette
import com.ka1.app.ui.theme.pressable
import com.ka1.app.vm.AppViewModel
import kotlinx.coroutines.launch

/** The feedback page: the reward note, a draft with one picture, and the signed-in user's history. */
@Composable
fun FeedbackScreen(vm: AppViewModel, onLogin: () -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val loggedIn = vm.user.collectAsState().value != null
    val repository = remember { ApiFeedbackRepository(ContentResolverFeedbackImageReader(context)) { AuthService.token } }
    val submission = remember { FeedbackSubmissionController(repository) }
    val history = remember { FeedbackHistoryController(repository) }
    val metadata = remember { DeviceMetadata(BuildConfig.VERSION_NAME, Build.MANUFACTURER, Build.MODEL, Build.VERSION.SDK_INT) }
    val sendState by submission.state.collectAsState()
    val historyState = history.state.collectAsState()
    val text = remember { mutableStateOf("") }
    val imageUris = remember { mutableStateOf(emptyList<String>()) }
    val imageCache = remember { mutableStateMapOf<String, Bitmap?>() }
    val preview = remember { mutableStateOf<FeedbackRecord?>(null) }
    val pick = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        uri?.let { imageUris.value = listOf(it.toString()) }
    }
    LaunchedEffect(loggedIn) { if (loggedIn) refreshFeedbackHistory(history) }
    // A sent entry joins the history at once and the draft starts over.
    LaunchedEffect(sendState) {
        val sent = sendState as? FeedbackSendState.Sent ?: return@LaunchedEffect
        sent.receipt.record?.let(history::insert)
        text.value = ""
        imageUris.value = emptyList()
    }

    KaPage("意见反馈") {
        feedbackPageSections(loggedIn).forEach { section ->
            when (section) {
                FeedbackPageSection.RewardNotice -> item { FeedbackRewardNoticeItem(loggedIn, onLogin) }
                FeedbackPageSection.Submission -> item {
                    FeedbackDraftCard(text, imageUris, sendState, onPick = { pick.launch("image/*") }, onEdit = submission::acknowledgeResult,
                        onSend = { scope.launch { submitFeedback(submission, metadata, text, imageUris) } },
                        onRetry = { scope.launch { retryFeedbackSubmission(submission) } })
                }
                FeedbackPageSection.History -> {
                    item { FeedbackHistoryHeaderItem(historyState) }
                    val state = historyState.value
                    state.error?.let { item { FeedbackErrorItem(it, LocalPalette.current) } }
                    if (!state.loading && state.error == null && state.records.isEmpty()) item(content = feedbackHistoryEmptyItem)
                    val records = state.records
                    items(records.size, key = nonNullKey(itemKeyLambda({ feedbackRecordIdKey(it as FeedbackRecord) }, records)), contentType = itemContentTypeLambda(noFeedbackContentType, records)) { i ->
                        FeedbackRecordItem(i, records, imageCache, repository, preview)
                    }
                }
            }
        }
        item(content = feedbackBottomSpacerItem)
    }
    preview.value?.let { record ->
        imageCache[record.id]?.let { bitmap ->
            Dialog({ preview.value = null }) {
                Image(bitmap.asImageBitmap(), "反馈截图", Modifier.fillMaxWidth().pressable { preview.value = null })
            }
        }
    }
}

/** The text, the one picture and the send button, with the send state under them. */
@Composable
private fun FeedbackDraftCard(
    text: MutableState<String>,
    imageUris: MutableState<List<String>>,
    sendState: FeedbackSendState,
    onPick: () -> Unit,
    onEdit: () -> Unit,
    onSend: () -> Unit,
    onRetry: () -> Unit,
) {
    val p = LocalPalette.current
    Column(Modifier.fillMaxWidth().background(p.cardSurface, KaShape.Tile).padding(14.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
        BasicTextField(
            text.value,
            { text.value = it; onEdit() },
            Modifier.fillMaxWidth().heightIn(min = 96.dp).background(p.inputInsetBg, KaShape.Tile).padding(12.dp),
            textStyle = TextStyle(color = p.textPrimary, fontSize = KaType.body),
            cursorBrush = SolidColor(p.accent),
            decorationBox = { inner ->
                if (text.value.isEmpty()) Text("请描述遇到的问题或建议", color = p.textMuted, fontSize = KaType.body)
                inner()
            },
        )
        Row(verticalAlignment = Alignment.CenterVertically) {
            if (imageUris.value.isEmpty()) {
                TextButton(onPick) { Text("添加截图", color = p.accent) }
            } else {
                Text("已添加 ${imageUris.value.size} 张截图", Modifier.weight(1f), color = p.textSecondary, fontSize = KaType.sm)
                TextButton({ imageUris.value = emptyList() }) { Text("移除", color = p.accent) }
            }
        }
        val sending = sendState is FeedbackSendState.Sending
        Button(onSend, Modifier.fillMaxWidth(), enabled = !sending) { Text(if (sending) "提交中…" else "提交") }
        when (sendState) {
            is FeedbackSendState.Invalid -> Text(
                when (val e = sendState.error) {
                    FeedbackValidationError.EmptyText -> "请先填写反馈内容"
                    is FeedbackValidationError.TooManyImages -> "最多添加 ${e.maximum} 张截图"
                },
                color = p.danger, fontSize = KaType.sm,
            )
            is FeedbackSendState.Sent -> Text(sendState.receipt.warning ?: "已提交，感谢你的反馈", color = p.success, fontSize = KaType.sm)
            is FeedbackSendState.Failed -> Row(verticalAlignment = Alignment.CenterVertically) {
                Text(sendState.message, Modifier.weight(1f), color = p.danger, fontSize = KaType.sm)
                TextButton(onRetry) { Text("重试", color = p.accent) }
            }
            else -> Unit
        }
    }
}

/** Tells that accepted feedback earns cloud minutes; a guest is asked to sign in first. */
@Composable
internal fun FeedbackRewardNotice(loggedIn: Boolean, onLogin: () -> Unit) {
    val p = LocalPalette.current
    Column(Modifier.fillMaxWidth().background(p.selectionContainer, KaShape.Tile).padding(14.dp)) {
        Text("反馈经审核采纳后，将奖励云端时长。", color = p.textPrimary, fontSize = KaType.sm)
        if (!loggedIn) Row(verticalAlignment = Alignment.CenterVertically) {
            Text("登录后才能提交并查看反馈记录", Modifier.weight(1f), color = p.textSecondary, fontSize = KaType.sm)
            TextButton(onLogin) { Text("去登录", color = p.accent) }
        }
    }
}

@Composable
internal fun FeedbackHistoryHeader(state: FeedbackHistoryState) {
    val p = LocalPalette.current
    Text(
        if (state.loading) "我的反馈 · 加载中…" else "我的反馈 · ${state.records.size} 条",
        Modifier.padding(top = 8.dp),
        color = p.textPrimary,
        fontSize = KaType.h3,
    )
}

@Composable
internal fun FeedbackHistoryEmpty() {
    Text("还没有提交过反馈", color = LocalPalette.current.textMuted, fontSize = KaType.sm)
}
