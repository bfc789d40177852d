/*
 * On first composition it checks for a newer version, but only in a build with direct updates on.
 * It refreshes DirectRoute, asks AppUpdater for an update and restores any stored download state.
 * A dialog shows the changelog and progress. Its confirm button sends UserConfirmed to gate, which
 * asks decideUpdateGateAction for the next step from the trigger, the stored state and the install
 * permission. download reports fractions into state, re-reads the stored state when it ends and
 * calls gate again with DownloadCompleted, so a finished download moves on to the install step
 * without another tap.
 */
package com.ka1.app.update

import androidx.compose.foundation.layout.Column
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import com.ka1.app.BuildConfig
import com.ka1.app.core.AppUpdater
import com.ka1.app.net.DirectRoute
import kotlinx.coroutines.launch

/**
 * Checks for a newer version once on start and offers it: download, then install, asking for the
 * install permission on the way. A forced update cannot be put off.
 */
@Composable
fun UpdatePrompt(requestInstallPermission: (Int) -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Stays null until a check finds an update; while it is null the dialog is not shown and gate
    // returns at once.
    var info by remember { mutableStateOf<AppUpdater.UpdateInfo?>(null) }
    var state by remember { mutableStateOf<UpdateState>(UpdateState.Idle) }
    var dismissed by remember { mutableStateOf(false) }
    // Follows the version's download (a running one included) and, once it ends, goes on to install.
    fun download(update: AppUpdater.UpdateInfo, then: (UpdateGateTrigger) -> Unit) = scope.launch {
        // A fraction of -1 means progress is not known yet; the dialog then shows an indeterminate
        // bar and no percentage.
        state = UpdateState.Downloading(update.versionCode, "", -1f)
        AppUpdater.download(context, update) { f -> state = UpdateState.Downloading(update.versionCode, "", f) }
        // Once the download returns, the state comes from AppUpdater's stored record rather than
        // the last fraction, so a Ready or Failed result shows as stored.
        state = AppUpdater.state(context, update.versionCode)
        then(UpdateGateTrigger.DownloadCompleted)
    }
    fun gate(trigger: UpdateGateTrigger) {
        val update = info ?: return
        // The decision reads AppUpdater's stored state, not the local state variable, so it
        // follows whatever the updater has recorded.
        when (decideUpdateGateAction(trigger, AppUpdater.state(context, update.versionCode), AppUpdater.canInstall(context))) {
            UpdateGateAction.None -> Unit
            UpdateGateAction.StartDownload -> download(update, ::gate)
            UpdateGateAction.RequestInstallPermission -> requestInstallPermission(update.versionCode)
            UpdateGateAction.InstallReady -> AppUpdater.resumePendingInstall(context, update.versionCode)
        }
    }
    LaunchedEffect(Unit) {
        // Only the direct-download build updates itself; a store build leaves it to the store.
        if (!BuildConfig.DIRECT_UPDATES) return@LaunchedEffect
        // The APK host resolves through DirectRoute's table, so the table is fetched first.
        DirectRoute.refresh()
        val found = AppUpdater.check(context) ?: return@LaunchedEffect
        info = found
        state = AppUpdater.reconcileState(context, found.versionCode)
        // A download still running from an earlier start is followed again, so its progress shows
        // and the install step still follows when it ends.
        if (state is UpdateState.Downloading) download(found, ::gate)
    }
    val update = info
    // dismissed can only become true for a non-forced update, since both the dismiss request and
    // the later button check force.
    if (update == null || dismissed) return
    AlertDialog(
        onDismissRequest = { if (!update.force) dismissed = true },
        title = { Text("发现新版本 ${update.versionName}") },
        text = {
            Column {
                Text(if (update.force) "当前版本已停止支持，请更新后继续使用。\n${update.changelog}" else update.changelog)
                when (val s = state) {
                    is UpdateState.Downloading -> {
                        // toInt truncates the percentage, so a fraction of 0.456 shows as 45%.
                        Text(if (s.fraction < 0f) "正在下载…" else "正在下载 ${(s.fraction * 100).toInt()}%")
                        if (s.fraction >= 0f) LinearProgressIndicator({ s.fraction }) else LinearProgressIndicator()
                    }
                    is UpdateState.Failed -> Text("下载失败：${s.message}")
                    UpdateState.Idle, is UpdateState.Ready -> Unit
                }
            }
        },
        confirmButton = {
            TextButton({ gate(UpdateGateTrigger.UserConfirmed) }, enabled = state !is UpdateState.Downloading) {
                // The label follows the state: install when Ready, retry after Failed, update
                // otherwise. The button is disabled while Downloading, so a second tap cannot
                // start another download.
                Text(
                    when (state) {
                        is UpdateState.Ready -> "安装"
                        is UpdateState.Failed -> "重试"
                        else -> "立即更新"
                    },
                )
            }
        },
        dismissButton = if (update.force) null else {
            { TextButton({ dismissed = true }) { Text("稍后") } }
        },
    )
}
