/*
 * Builds the whole Mine sheet as one LazyColumn driven by the AppViewModel's user flow.
 * mineSheetContent maps the current user, or null when signed out, into a MineSheetContent.
 * MineSheet wraps the view model and the callbacks into a MineSheetActions and passes both to
 * per-card item factories. The balance card and the gift redemption card are added only when there
 * is a user. Server notices, when there are any, appear above the profile with a button that
 * acknowledges them.
 */
package com.ka1.app.feature.mine

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.ka1.app.BuildConfig
import com.ka1.app.ShowToastRef
import com.ka1.app.auth.KaNotice
import com.ka1.app.auth.KaUser
import com.ka1.app.core.AvatarStore
import com.ka1.app.navigation.AppRoute
import com.ka1.app.ui.theme.KaIcon
import com.ka1.app.ui.theme.KaShape
import com.ka1.app.ui.theme.KaType
import com.ka1.app.ui.theme.LocalPalette
import com.ka1.app.vm.AppViewModel

/** The Mine sheet: account, balance, codes, scene storage, tools and legal links. */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun MineSheet(vm: AppViewModel, onDismiss: () -> Unit, onNavigate: (AppRoute) -> Unit, enterPip: () -> Unit) {
    val context = LocalContext.current
    val user by vm.user.collectAsState()
    // Balances change on the server (usage, gifts, reviews); opening the sheet fetches them.
    LaunchedEffect(Unit) {
        // Keyed on Unit, so this block runs once each time the sheet enters composition, not on
        // every recomposition.
        AvatarStore.bind(context)
        vm.refreshUsage()
    }
    val content = mineSheetContent(user)
    // The redeem callbacks are bound references to the view model, so the cards pass the code and
    // a done callback straight to it.
    val actions = MineSheetActions(onDismiss, ShowToastRef(vm), onNavigate, enterPip, vm::redeemGift, vm::redeemInvite)
    // The two sets split the six items into two tool cards. filter keeps the order of
    // content.items, so rows follow the order given there and not the order of the sets.
    val groups = listOf(
        setOf(MineDestination.VoiceClone, MineDestination.Purchase, MineDestination.LanguagePacks),
        setOf(MineDestination.PictureInPicture, MineDestination.Settings, MineDestination.Feedback),
    ).map { set -> MineGroup(content.items.filter { it.destination in set }) }
    LazyColumn(Modifier.fillMaxSize().background(LocalPalette.current.sheetBg).statusBarsPadding()) {
        // stickyHeader is the reason for the ExperimentalFoundationApi opt-in; the header stays
        // pinned while the rest of the list scrolls.
        stickyHeader(content = mineStickyHeaderItem(content, actions))
        val notices = user?.notices.orEmpty()
        // Acknowledging sends the ids of exactly the notices that were shown in this composition.
        if (notices.isNotEmpty()) item { NoticeCard(notices) { vm.ackNotices(notices.map { it.id }) } }
        item(content = mineProfileHeaderItem(content, actions))
        // balance is null exactly when there is no user, so signed-out users see no balance card.
        content.balance?.let { item(content = mineBalanceCardItem(it, content, actions)) }
        // Gift and invite redemption are offered only to signed-in users.
        if (content.profile.loggedIn) item(content = mineGiftCardItem(actions))
        item(content = mineStorageCardItem(actions))
        groups.forEach { item(content = mineGroupCardItem(it, actions)) }
        item(content = mineLegalFooterItem(actions))
    }
}

private fun mineSheetContent(user: KaUser?): MineSheetContent {
    // The active voice's name becomes the voice row's subtitle; when there is no user, no voices
    // or no matching id, the default subtitle is used.
    val voice = user?.voices?.firstOrNull { it.voiceId == user.activeVoiceId }
    // The name is the part of the e-mail before '@', and the initial is its first character in
    // upper case. Signed out, the name is the sign-in prompt and the initial is null. customName
    // is always empty here, so the header always shows displayName.
    return MineSheetContent(
        profile = MineProfile(
            displayName = user?.email?.substringBefore('@') ?: "登录 / 注册",
            customName = "",
            email = user?.email,
            avatarInitial = user?.email?.take(1)?.uppercase(),
            loggedIn = user != null,
        ),
        items = listOf(
            MineSheetItem(MineDestination.VoiceClone, "我的音色", KaIcon.Speaker, subtitle = voice?.name ?: "用自己的声音朗读译文"),
            MineSheetItem(MineDestination.Purchase, "购买时长", KaIcon.Hourglass),
            MineSheetItem(MineDestination.LanguagePacks, "离线语言包", KaIcon.Download),
            MineSheetItem(MineDestination.PictureInPicture, "画中画字幕", KaIcon.PictureInPicture),
            MineSheetItem(MineDestination.Settings, "设置", KaIcon.Settings),
            MineSheetItem(MineDestination.Feedback, "意见反馈", KaIcon.Bug),
        ),
        purchaseAvailable = BuildConfig.GOOGLE_PURCHASES_ENABLED,
        balance = user?.let { MineBalance(it.seconds, it.inviteCode, it.scenePoints, it.voiceChars, it.hasVoice) },
    )
}

/** Server notices; "知道了" acknowledges all shown. */
@Composable
private fun NoticeCard(notices: List<KaNotice>, onAck: () -> Unit) {
    val p = LocalPalette.current
    Column(
        Modifier.padding(horizontal = 16.dp, vertical = 6.dp).fillMaxWidth().background(p.selectionContainer, KaShape.Card).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        notices.forEach { Text(it.text, color = p.textPrimary, fontSize = KaType.sm) }
        TextButton(onAck, Modifier.align(Alignment.End)) { Text("知道了", color = p.accent) }
    }
}
