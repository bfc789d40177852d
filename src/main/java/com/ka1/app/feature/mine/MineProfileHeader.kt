/*
 * Renders the account row at the top of the Mine sheet and lets a signed-in user pick a new avatar
 * from the device. The circle shows the image from AvatarStore's image flow; if there is none it
 * shows the profile's initial, and failing that a generic person icon. Picking goes through the
 * system GetContent picker, and the chosen picture is decoded here and handed to AvatarStore.save.
 * A tap elsewhere on the row navigates to the login route.
 */
package com.ka1.app.feature.mine

import android.graphics.BitmapFactory
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Image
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
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.ka1.app.core.AvatarStore
import com.ka1.app.navigation.AppRoute
import com.ka1.app.ui.theme.KaIcon
import com.ka1.app.ui.theme.KaType
import com.ka1.app.ui.theme.LocalPalette
import com.ka1.app.ui.theme.PressFeedback
import com.ka1.app.ui.theme.imageVector
import com.ka1.app.ui.theme.pressable

/** Avatar, name and e-mail; the row opens the account page, the avatar picks a new picture. */
@Composable
internal fun MineProfileHeader(profile: MineProfile, actions: MineSheetActions) {
    val p = LocalPalette.current
    val context = LocalContext.current
    // Collected as state, so the circle redraws whenever AvatarStore.image changes.
    val avatar by AvatarStore.image.collectAsState()
    val pick = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        uri ?: return@rememberLauncherForActivityResult
        // Opening the stream or decoding it can throw or return null; runCatching and getOrNull
        // turn both cases into null, which falls through to the toast instead of a save.
        runCatching { context.contentResolver.openInputStream(uri)?.use(BitmapFactory::decodeStream) }
            .getOrNull()?.let(AvatarStore::save) ?: actions.onToast("无法读取这张图片")
    }
    Row(
        Modifier.fillMaxWidth().pressable { actions.onNavigate(AppRoute.Login) }.padding(horizontal = 20.dp, vertical = 16.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(
            Modifier.size(60.dp).clip(CircleShape).background(p.avatarSurface)
                .pressable(enabled = profile.loggedIn, feedback = PressFeedback.Circular) { pick.launch("image/*") },
            Alignment.Center,
        ) {
            val image = avatar
            when {
                image != null -> Image(image.asImageBitmap(), "头像", Modifier.size(60.dp), contentScale = ContentScale.Crop)
                profile.avatarInitial != null -> Text(profile.avatarInitial, color = p.textPrimary, fontSize = KaType.h1)
                else -> Icon(KaIcon.Person.imageVector, null, Modifier.size(30.dp), tint = p.textSecondary)
            }
        }
        Spacer(Modifier.width(14.dp))
        Column(Modifier.weight(1f)) {
            // A blank custom name falls back to the display name.
            Text(profile.customName.ifBlank { profile.displayName }, color = p.textPrimary, fontSize = KaType.h3)
            // With no e-mail, the second line shows a sign-in prompt instead.
            Text(profile.email ?: "登录后同步时长、音色和收藏", color = p.textMuted, fontSize = KaType.sm)
        }
        Icon(KaIcon.ChevronRight.imageVector, null, Modifier.size(20.dp), tint = p.textMuted)
    }
}
