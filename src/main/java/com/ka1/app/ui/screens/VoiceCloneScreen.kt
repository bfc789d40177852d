/*
 * Voice page where the user picks a script, records it, previews it and uploads the sample to
 * create a voice, with the account's voices listed below. Recording runs in a coroutine on the
 * remembered recorder and stores the returned WAV bytes in sample, which brings up the preview and
 * upload buttons. Every voice call from here and from VoiceRow reports through done, which clears
 * busy and shows the error, or clears the message on null.
 */
package com.ka1.app.ui.screens

import android.media.MediaPlayer
import android.util.Base64
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import com.ka1.app.auth.KaVoice
import com.ka1.app.ui.theme.KaShape
import com.ka1.app.ui.theme.KaType
import com.ka1.app.ui.theme.LocalPalette
import com.ka1.app.ui.theme.pressable
import com.ka1.app.vm.AppViewModel
import java.io.File
import kotlinx.coroutines.launch

/** What to read aloud while recording; a scene's title is the default voice name. */
private val Scenes = listOf(
    "日常问候" to "你好，很高兴认识你。今天天气不错，我们一起去喝杯咖啡，顺便聊聊最近的计划吧。",
    "商务介绍" to "您好，我是负责这个项目的联系人。我们的报价已经发到您的邮箱，交货期大约两周，有任何问题请随时联系我。",
    "朗读短文" to "春天来了，河边的柳树发出了新芽。孩子们在草地上放风筝，笑声随着微风飘得很远很远。",
)

/** Records a sample, builds a voice from it, and lists the account's voices. */
@Composable
fun VoiceCloneScreen(vm: AppViewModel, withMic: (() -> Unit) -> Unit) {
    val p = LocalPalette.current
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val user by vm.user.collectAsState()
    val recorder = remember { VoiceSampleRecorder() }
    // scene and newName stay as MutableState objects because they are handed to
    // setVoiceCloneDefaultName and VoiceCloneNameHint.
    val scene = remember { mutableStateOf(0) }
    val newName = remember { mutableStateOf("") }
    val previewPlayer = remember { mutableStateOf<MediaPlayer?>(null) }
    var recording by remember { mutableStateOf(false) }
    var seconds by remember { mutableStateOf(0) }
    var sample by remember { mutableStateOf<ByteArray?>(null) }
    var busy by remember { mutableStateOf(false) }
    var message by remember { mutableStateOf<String?>(null) }
    val sceneTitles = Scenes.map { it.first }
    // Runs again whenever the selected scene changes.
    LaunchedEffect(scene.value) { setVoiceCloneDefaultName(sceneTitles, newName, scene) }
    // Set up once; its disposal is built from the preview player state.
    DisposableEffect(Unit) { VoiceCloneDisposable(previewPlayer) }
    val done = { err: String? -> busy = false; message = err }

    KaPage("我的音色") {
        item { Text("录一段 10–30 秒的朗读，即可用你的声音朗读译文。", color = p.textSecondary, fontSize = KaType.sm) }
        item {
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                sceneTitles.forEachIndexed { i, title ->
                    KaPill(title, i == scene.value, 12.dp, 6.dp) { scene.value = i }
                }
            }
        }
        item {
            Text(Scenes[scene.value].second, Modifier.fillMaxWidth().background(p.cardSurface, KaShape.Tile).padding(16.dp), color = p.textPrimary, fontSize = KaType.h3)
        }
        item {
            BasicTextField(
                newName.value,
                { newName.value = it },
                Modifier.fillMaxWidth().testTag("音色名称").background(p.inputInsetBg, KaShape.Tile).padding(14.dp),
                textStyle = TextStyle(color = p.textPrimary, fontSize = KaType.body),
                cursorBrush = SolidColor(p.accent),
                singleLine = true,
                decorationBox = { inner -> VoiceCloneNameHint(p, newName, inner) },
            )
        }
        item {
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                Button({
                    // The same button stops an ongoing recording. To start, the block is handed to
                    // withMic, which decides when it runs.
                    if (recording) recorder.stop() else withMic {
                        // A new take drops the previous sample and message, which hides the
                        // preview and upload buttons.
                        recording = true; sample = null; message = null
                        scope.launch {
                            // record reports elapsed seconds for the button label and returns the
                            // WAV bytes, or null, which is shown as the microphone error.
                            val wav = recorder.record { s -> seconds = s }
                            recording = false
                            if (wav == null) message = "无法打开麦克风" else sample = wav
                        }
                    }
                }) { Text(if (recording) "停止录音 · ${seconds}s" else "开始录音") }
                // Local copy so the null check smart-casts.
                val wav = sample
                // Preview and upload are offered only for a finished sample, never during
                // recording.
                if (wav != null && !recording) {
                    TextButton({
                        // The earlier preview player is released before a new one replaces it, and
                        // the sample file in the cache is overwritten each time.
                        previewPlayer.value?.release()
                        val file = File(context.cacheDir, "voice-sample.wav").apply { writeBytes(wav) }
                        // prepare() is synchronous. If setup or start throws, runCatching leaves
                        // no player and nothing plays.
                        previewPlayer.value = runCatching { MediaPlayer().apply { setDataSource(file.path); prepare(); start() } }.getOrNull()
                    }) { Text("试听", color = p.accent) }
                    TextButton({
                        busy = true; message = null
                        // The name is trimmed and falls back to the selected scene's title when
                        // empty. The sample is sent as single-line Base64 with format wav.
                        vm.cloneVoice(newName.value.trim().ifEmpty { sceneTitles[scene.value] }, Base64.encodeToString(wav, Base64.NO_WRAP), "wav") { err ->
                            done(err)
                            // On success the sample and name are cleared, which hides the upload
                            // button.
                            if (err == null) { sample = null; newName.value = "" }
                        }
                    }, enabled = !busy) { Text("上传并建立音色", color = p.accent) }
                }
            }
        }
        message?.let { item { Text(it, color = p.danger, fontSize = KaType.sm) } }
        val u = user
        // Counts voices against slots and shows the remaining characters.
        item { Text(if (u == null) "登录后可建立音色" else "已建立 ${u.voices.size}/${u.voiceSlots} · 剩余字符 ${u.voiceChars}", color = p.textMuted, fontSize = KaType.sm) }
        // Keyed by voiceId so each row's renaming state stays with its voice when the list
        // changes.
        u?.voices?.forEach { v -> item(v.voiceId) { VoiceRow(vm, v, v.voiceId == u.activeVoiceId, done) } }
    }
}

/** One voice: tap to use it; rename in place; delete. */
@Composable
private fun VoiceRow(vm: AppViewModel, voice: KaVoice, active: Boolean, done: (String?) -> Unit) {
    val p = LocalPalette.current
    var renaming by remember { mutableStateOf(false) }
    // Keyed on voice.name, so the edit text resets when the stored name changes.
    var name by remember(voice.name) { mutableStateOf(voice.name) }
    Column(Modifier.fillMaxWidth().background(if (active) p.selectionContainer else p.cardSurface, KaShape.Tile).padding(horizontal = 14.dp, vertical = 6.dp)) {
        if (renaming) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                OutlinedTextField(name, { name = it }, Modifier.weight(1f).testTag("新名称"), singleLine = true)
                // Save is disabled for blank names. Editing closes at once, and the trimmed name
                // is sent with the result reported through done.
                TextButton({ renaming = false; vm.renameVoice(voice.voiceId, name.trim(), done) }, enabled = name.isNotBlank()) { Text("保存", color = p.accent) }
            }
        } else {
            // Tapping the active voice does nothing; tapping another voice selects it through the
            // view model.
            Row(Modifier.pressable { if (!active) vm.selectVoice(voice.voiceId, done) }, verticalAlignment = Alignment.CenterVertically) {
                Column(Modifier.weight(1f)) {
                    Text(voice.name, color = p.textPrimary, fontSize = KaType.body)
                    Text(if (active) "使用中" else "点按使用", color = if (active) p.accent else p.textMuted, fontSize = KaType.xs)
                }
                TextButton({ renaming = true }) { Text("重命名", color = p.accent) }
                // Delete acts on a single tap and reports through done.
                TextButton({ vm.deleteVoice(voice.voiceId, done) }) { DeleteLabel(p) }
            }
        }
    }
}
