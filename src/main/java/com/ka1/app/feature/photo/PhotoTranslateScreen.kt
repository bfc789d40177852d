/*
 * Shows the photo translation overlay on a black backdrop, driven by one controller whose state
 * flow picks what is drawn. The phase chooses the pane: the camera, the result, or a shared
 * processing and error view with the dimmed photo behind it. The close button and the language bar
 * sit on top in every phase. A notice is shown under them until a timer dismisses it. Back and
 * close leave the screen only from the camera phase; in any other phase they call
 * controller.closeResult instead.
 */
package com.ka1.app.feature.photo

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Close
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.ka1.app.vm.AppViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

/**
 * The camera overlay: the preview until a picture is taken or picked, then the photo with its
 * translation over it. The controller lives as long as the screen; leaving it cancels any work.
 */
@Composable
fun PhotoTranslateScreen(vm: AppViewModel, onClose: () -> Unit) {
    // The application context is used so the controller and pipeline hold no reference to the
    // activity.
    val context = LocalContext.current.applicationContext
    // remember has no keys, so the languages are read from the view model once, at first
    // composition; later changes to vm.nativeLanguage or vm.foreignLanguage do not rebuild the
    // controller.
    val controller = remember {
        DefaultPhotoTranslateController(
            context,
            TesseractPhotoPipeline(context, vm.translator),
            vm.nativeLanguage.value,
            vm.foreignLanguage.value,
        )
    }
    // Keyed on the remembered controller, so this effect is disposed only when the screen leaves
    // composition, not on recomposition.
    DisposableEffect(controller) { ControllerCancelOnDispose(controller) }
    val state by controller.state.collectAsState()
    // Mirrors the close button below, so the gesture and the button behave the same in each phase.
    BackHandler { if (state.phase == PhotoPhase.Camera) onClose() else controller.closeResult() }
    // Decoded once per photo, for the processing view and the result alike.
    val photo by produceState<ImageBitmap?>(null, state.mediaUri) {
        // Restarts whenever mediaUri changes, with decoding done off the main thread; a null uri
        // yields null. Until decoding finishes the photo is null, so the processing view first
        // shows only the spinner.
        value = state.mediaUri?.let { withContext(Dispatchers.IO) { decodeImageBitmap(context, it) } }
    }
    Box(Modifier.fillMaxSize().background(Color.Black)) {
        when (state.phase) {
            PhotoPhase.Camera -> PhotoCameraPane(controller)
            PhotoPhase.Result -> PhotoResultPane(controller, state, photo)
            // Processing and Error share one layout: the photo at half opacity with a centred
            // status column over it.
            PhotoPhase.Processing, PhotoPhase.Error -> {
                photo?.let { Image(it, contentDescription = "照片", Modifier.fillMaxSize(), contentScale = ContentScale.Fit, alpha = 0.5f) }
                Column(
                    Modifier.align(Alignment.Center).padding(32.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.spacedBy(16.dp),
                ) {
                    if (state.phase == PhotoPhase.Processing) {
                        CircularProgressIndicator(color = Color.White)
                        Text("正在识别文字…", color = Color.White)
                    } else {
                        // A null message shows as empty text rather than hiding the row of
                        // buttons.
                        Text(state.errorMessage.orEmpty(), color = Color.White)
                        Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                            // Retry appears only when the state allows it, while re-shooting is
                            // always offered.
                            if (state.canRetry) TextButton(onClick = controller::retry) { Text("重试", color = Color.White) }
                            TextButton(onClick = controller::closeResult) { Text("重拍", color = Color.White) }
                        }
                    }
                }
            }
        }
        // Drawn after the phase content in the Box, so it stays above every pane.
        Row(
            Modifier.fillMaxWidth().statusBarsPadding().padding(horizontal = 8.dp, vertical = 4.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            IconButton(onClick = { if (state.phase == PhotoPhase.Camera) onClose() else controller.closeResult() }) {
                Icon(Icons.Rounded.Close, contentDescription = "关闭", tint = Color.White)
            }
            PhotoLanguageBar(controller, Modifier.weight(1f))
        }
        // Keyed on noticeId, so a new notice, even one with the same text, restarts the 2.5 s
        // timer. If notice turns null first, the effect leaves composition and is cancelled.
        state.notice?.let { notice ->
            LaunchedEffect(state.noticeId) {
                delay(2500)
                controller.dismissNotice()
            }
            Text(
                notice,
                color = Color.White,
                modifier = Modifier.align(Alignment.TopCenter).statusBarsPadding().padding(top = 64.dp)
                    .background(Color.Black.copy(alpha = 0.7f), RoundedCornerShape(16.dp))
                    .padding(horizontal = 16.dp, vertical = 8.dp),
            )
        }
    }
}
