package com.ka1.app.feature.photo

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowForward
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import com.ka1.app.core.Lang
import com.ka1.app.ui.components.KaMenuItem
import com.ka1.app.ui.components.LangPickerMenu

/** The language pair: source (or auto-detect) → target; a pick is saved and applied at once. */
@Composable
internal fun PhotoLanguageBar(controller: DefaultPhotoTranslateController, modifier: Modifier = Modifier) {
    val pair by controller.languages.collectAsState()
    var menu by remember { mutableStateOf<Boolean?>(null) } // true: source, false: target
    Row(modifier, horizontalArrangement = Arrangement.Center, verticalAlignment = Alignment.CenterVertically) {
        Box {
            TextButton(onClick = { menu = true }) {
                Text(if (pair.autoDetect) "自动检测" else pair.source.display, color = Color.White)
            }
            LangPickerMenu(
                menu == true, { menu = null },
                Lang.entries.filter { it.code in TesseractPhotoPipeline.sourceCodes },
                { lang ->
                    // Picking the target as source swaps the pair, so the two always differ.
                    val target = if (lang == pair.target) pair.source else pair.target
                    controller.setLanguages(PhotoLanguageState(lang, target, autoDetect = false))
                },
                leading = listOf(KaMenuItem("自动检测", { controller.setLanguages(pair.copy(autoDetect = true)) })),
            )
        }
        Icon(Icons.AutoMirrored.Rounded.ArrowForward, contentDescription = null, tint = Color.White)
        Box {
            TextButton(onClick = { menu = false }) { Text(pair.target.display, color = Color.White) }
            LangPickerMenu(menu == false, { menu = null }, Lang.entries.filter { it.mlKit != null && it != pair.source }, { lang ->
                controller.setLanguages(pair.copy(target = lang))
            })
        }
    }
}
