/*
 * A Compose page that switches between export and import, holds the passphrase and the conflict
 * rule in remembered state, and starts a system document picker for the chosen direction. The
 * picker callbacks do the work: they call the store on the default dispatcher, move bytes through
 * the content resolver on the IO dispatcher, and report the result with toasts. Both callbacks run
 * inside the busy-flag helper at the end of the file. The passphrase and rule are read when the
 * picker returns, so the user must set them before tapping.
 */
package com.ka1.app.feature.scene.ui

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import com.ka1.app.feature.scene.KaSceneText
import com.ka1.app.feature.scene.core.KaSceneBackupException
import com.ka1.app.feature.scene.core.KaSceneBackupExportFailure
import com.ka1.app.feature.scene.core.KaSceneBackupImportFailure
import com.ka1.app.feature.scene.core.KaSceneBackupPolicy
import com.ka1.app.feature.scene.core.KaSceneImportConflictPolicy
import com.ka1.app.feature.scene.core.KaSceneStorageErrorPolicy
import com.ka1.app.feature.scene.core.KaSceneStorageLimitPolicy
import com.ka1.app.feature.scene.core.KaSceneStorageLimits
import com.ka1.app.feature.scene.core.KaSceneStore
import com.ka1.app.ui.theme.KaType
import com.ka1.app.ui.theme.LocalPalette
import java.io.IOException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Backup and restore: every scene sealed with a passphrase into a file the user picks, or a
 * picked file opened with its passphrase and merged by the chosen conflict rule. Key derivation
 * is slow on purpose, so both run off the main thread.
 */
@Composable
internal fun SceneBackupPage(store: KaSceneStore, actions: SceneSubPageActions, toast: (String) -> Unit, onBack: () -> Unit) {
    val p = LocalPalette.current
    val resolver = LocalContext.current.contentResolver
    val scope = rememberCoroutineScope()
    // Export is the starting mode and keep-both the starting conflict rule; all four states live
    // only as long as this page's composition.
    val mode = remember { mutableStateOf(BackupMode.Export) }
    val passphrase = remember { mutableStateOf("") }
    val policy = remember { mutableStateOf(KaSceneImportConflictPolicy.KeepBoth) }
    // While set, the status line replaces the action button, so a second picker cannot be launched
    // during a running job.
    val busy = remember { mutableStateOf(false) }
    val exportTo = rememberLauncherForActivityResult(ActivityResultContracts.CreateDocument("application/json")) { uri ->
        if (uri != null) busy.run(scope, toast) {
            // The backup is built before the output stream is opened, so a refused passphrase or
            // an empty store throws before any bytes reach the picked document.
            val bytes = withContext(Dispatchers.Default) { store.exportBackup(passphrase.value) }
            withContext(Dispatchers.IO) {
                // A null stream becomes an IOException, which the helper below turns into the
                // generic file-failure toast.
                resolver.openOutputStream(uri)?.use { it.write(bytes) } ?: throw IOException("no output")
            }
            toast(KaSceneText.t("scene.backup.export.done"))
        }
    }
    val importFrom = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        if (uri != null) busy.run(scope, toast) {
            val data = withContext(Dispatchers.IO) {
                // The whole file is read into memory, because importBackup takes a byte array.
                resolver.openInputStream(uri)?.use { it.readBytes() } ?: throw IOException("no input")
            }
            val plan = withContext(Dispatchers.Default) { store.importBackup(data, passphrase.value, policy.value) }
            // Scenes turned away for the count limit do not fail the import; the limit toast comes
            // first, then the done toast.
            if (plan.rejectedForLimit.isNotEmpty()) {
                toast(KaSceneText.t(KaSceneStorageLimitPolicy.sessionCountFullKey, KaSceneStorageLimits.default.maxSessionCount.toString()))
            }
            toast(KaSceneText.t("scene.backup.import.done"))
            // Reached only when importBackup returned without throwing, so the listener sees the
            // scenes already saved.
            actions.onBackupImported()
        }
    }
    SubPageFrame(KaSceneText.t("scene.backup.title"), onBack) {
        item { Text(KaSceneText.t("scene.backup.subtitle"), color = p.textSecondary, fontSize = KaType.sm) }
        item {
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                SceneButton(KaSceneText.t("scene.backup.export"), filled = mode.value == BackupMode.Export) { mode.value = BackupMode.Export }
                SceneButton(KaSceneText.t("scene.backup.import"), filled = mode.value == BackupMode.Import) { mode.value = BackupMode.Import }
            }
        }
        item {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                val export = mode.value == BackupMode.Export
                Text(KaSceneText.t(if (export) "scene.backup.export.hint" else "scene.backup.import.hint"), color = p.textSecondary, fontSize = KaType.sm)
                TextField(
                    passphrase.value, { passphrase.value = it }, Modifier.fillMaxWidth(),
                    label = { Text(KaSceneText.t("scene.backup.passphrase")) },
                    placeholder = { Text(KaSceneText.t("scene.backup.passphrase.hint")) },
                    visualTransformation = PasswordVisualTransformation(),
                    singleLine = true,
                )
                Text(KaSceneText.t("scene.backup.passphrase.warning"), color = p.warning, fontSize = KaType.xs)
                if (!export) {
                    Text(KaSceneText.t("scene.backup.conflict"), color = p.textPrimary, fontSize = KaType.sm)
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        // Buttons follow the enum's declaration order; the exhaustive when makes a
                        // new rule fail to compile until it has a label.
                        KaSceneImportConflictPolicy.entries.forEach { c ->
                            val key = when (c) {
                                KaSceneImportConflictPolicy.KeepBoth -> "scene.backup.conflict.keep_both"
                                KaSceneImportConflictPolicy.SkipExisting -> "scene.backup.conflict.skip"
                                KaSceneImportConflictPolicy.ReplaceExisting -> "scene.backup.conflict.replace"
                            }
                            SceneButton(KaSceneText.t(key), filled = policy.value == c) { policy.value = c }
                        }
                    }
                    Text(KaSceneText.t("scene.backup.conflict.why"), color = p.textMuted, fontSize = KaType.xs)
                }
                if (busy.value) {
                    Text(KaSceneText.t(if (export) "scene.backup.exporting" else "scene.backup.importing"), color = p.textMuted, fontSize = KaType.sm)
                } else if (export) {
                    SceneButton(KaSceneText.t("scene.backup.export")) {
                        // The same strength check exportBackup makes runs here first, so a weak
                        // passphrase shows its toast without opening the picker.
                        if (KaSceneBackupPolicy.isAcceptablePassphrase(passphrase.value)) exportTo.launch("scene-backup.json")
                        else toast(backupFailureText(KaSceneBackupExportFailure.WeakPassphrase))
                    }
                } else {
                    // Import only needs a non-empty passphrase, since it must match whatever was
                    // used at export rather than pass the strength rule.
                    SceneButton(KaSceneText.t("scene.backup.pick_file"), enabled = passphrase.value.isNotEmpty()) {
                        importFrom.launch(arrayOf("application/json", "*/*"))
                    }
                }
            }
        }
    }
}

/** Runs [block] with the busy flag set, turning backup and file failures into a toast. */
private fun MutableState<Boolean>.run(scope: CoroutineScope, toast: (String) -> Unit, block: suspend () -> Unit) {
    // The flag is set before the coroutine starts, so the busy text shows at once; finally clears
    // it after success, a caught failure or cancellation.
    value = true
    scope.launch {
        try {
            block()
        } catch (e: KaSceneBackupException) {
            toast(backupFailureText(e.failure))
        } catch (e: IOException) {
            // IOException covers a null stream and failed reads or writes, for export as well as
            // import.
            toast(KaSceneText.t("scene.backup.import.rejected"))
        } finally {
            value = false
        }
    }
}

/**
 * The parameter is Any because export and import failures are separate types: the weak,
 * nothing-to-export and wrong-passphrase cases match by equality, both Storage cases by type and
 * their reason's message key, and anything else gets the generic error title.
 */
private fun backupFailureText(failure: Any): String = when (failure) {
    KaSceneBackupExportFailure.WeakPassphrase ->
        KaSceneText.t("scene.backup.passphrase.too_short", KaSceneBackupPolicy.minimumPassphraseLength.toString())
    KaSceneBackupExportFailure.NothingToExport -> KaSceneText.t("scene.backup.nothing")
    KaSceneBackupImportFailure.WrongPassphrase -> KaSceneText.t("scene.backup.passphrase.wrong")
    is KaSceneBackupExportFailure.Storage -> KaSceneText.t(KaSceneStorageErrorPolicy.presentation(failure.reason).messageKey)
    is KaSceneBackupImportFailure.Storage -> KaSceneText.t(KaSceneStorageErrorPolicy.presentation(failure.reason).messageKey)
    else -> KaSceneText.t("scene.error.e1.title")
}
