/*
 * Ends the Mine sheet with two centred text links and the app's version line. Each link navigates
 * through actions to a fixed route.
 */
package com.ka1.app.feature.mine

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.ka1.app.BuildConfig
import com.ka1.app.navigation.AppRoute
import com.ka1.app.ui.theme.KaType
import com.ka1.app.ui.theme.LocalPalette

/** Links to the terms and the privacy policy, and the installed version. */
@Composable
internal fun MineLegalFooter(actions: MineSheetActions) {
    val p = LocalPalette.current
    Column(Modifier.fillMaxWidth().padding(vertical = 16.dp), horizontalAlignment = Alignment.CenterHorizontally) {
        Row(horizontalArrangement = Arrangement.Center) {
            TextButton({ actions.onNavigate(AppRoute.Terms) }) { Text("用户协议", color = p.textSecondary, fontSize = KaType.xs) }
            TextButton({ actions.onNavigate(AppRoute.Privacy) }) { Text("隐私政策", color = p.textSecondary, fontSize = KaType.xs) }
        }
        // VERSION_NAME is a BuildConfig constant fixed when the app is built, so this line shows
        // the installed build's version name.
        Text("版本 ${BuildConfig.VERSION_NAME}", color = p.textMuted, fontSize = KaType.micro)
    }
}
