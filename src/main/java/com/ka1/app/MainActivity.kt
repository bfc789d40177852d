/*
 * Hosts the Compose UI and the platform work it needs: the microphone permission,
 * picture-in-picture, the light or dark system scheme, and resuming an app update after the
 * install-permission screen. onCreate sets the content and keeps picture-in-picture params in step
 * with the listening flow. onPictureInPictureModeChanged writes the PiP flag back into the view
 * model, which Root reads to pick the small page.
 */
package com.ka1.app

import android.Manifest
import android.app.PictureInPictureParams
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.util.Rational
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.ViewModelLazy
import androidx.lifecycle.lifecycleScope
import com.ka1.app.core.AppUpdater
import com.ka1.app.vm.AppViewModel
import kotlinx.coroutines.launch

class MainActivity : ComponentActivity() {
    val vm: AppViewModel by ViewModelLazy(
        AppViewModel::class,
        ViewModelStoreProducer(this),
        ViewModelFactoryProducer(this),
        ViewModelExtrasProducer(null, this),
    )

    /** Remembers which update waits for the install permission while the system screen is open. */
    val updatePermissionPrefs: SharedPreferences by lazy { getSharedPreferences("ka1_update_permission", MODE_PRIVATE) }

    /**
     * Holds at most one waiting action; a second withMic call made before the result arrives
     * replaces the first one.
     */
    private var pendingMic: (() -> Unit)? = null
    private val micPermission = registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        val block = pendingMic
        // Cleared before anything runs, so the block runs at most once and is not kept after a
        // denial.
        pendingMic = null
        if (granted) block?.invoke() else vm.showBanner("需要麦克风权限才能识别语音", true)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        applySystemScheme(isNight(resources.configuration))
        setContent { MainActivityContent(this)() }
        // Auto-enter picture-in-picture follows listening, so the params are rebuilt on each change.
        lifecycleScope.launch { vm.listening.collect(PipParamsCollector(lifecycleScope, this@MainActivity)) }
    }

    override fun onResume() {
        super.onResume()
        // Reads the version stored by requestUpdateInstallPermission, or 0 when none was stored,
        // each time the activity comes back to the foreground.
        resumeUpdateGate(updatePermissionPrefs.getInt(KEY_EXPECTED_VERSION, 0))
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        applySystemScheme(isNight(newConfig))
    }

    override fun onPictureInPictureModeChanged(isInPictureInPictureMode: Boolean, newConfig: Configuration) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode, newConfig)
        vm._inPip.value = isInPictureInPictureMode
    }

    /** Runs [block] once the microphone permission is granted, asking for it first if needed. */
    fun withMic(block: () -> Unit) {
        if (checkSelfPermission(Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
            block()
        } else {
            pendingMic = block
            micPermission.launch(Manifest.permission.RECORD_AUDIO)
        }
    }

    fun enterPip() {
        // Any exception from entering picture-in-picture is swallowed, so a refusal leaves the
        // activity as it was.
        runCatching { enterPictureInPictureMode(pipParams()) }
    }

    fun pipParams(): PictureInPictureParams {
        val b = PictureInPictureParams.Builder().setAspectRatio(Rational(3, 4))
        // Auto-enter exists only from API 31, and it follows the current listening value, so
        // leaving the app mid-session can drop into picture-in-picture.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) b.setAutoEnterEnabled(vm.listening.value)
        return b.build()
    }

    /** Opens the system's install-permission screen; [onResume] resumes the update on return. */
    fun requestUpdateInstallPermission(expectedVersion: Int) {
        updatePermissionPrefs.edit().putInt(KEY_EXPECTED_VERSION, expectedVersion).apply()
        AppUpdater.openInstallPermission(this)
    }

    /**
     * Masks uiMode down to its night bits, so only UI_MODE_NIGHT_YES counts as dark; NO and
     * UNDEFINED both give the light scheme.
     */
    private fun isNight(config: Configuration) =
        (config.uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES

    private companion object {
        const val KEY_EXPECTED_VERSION = "expected_version"
    }
}
