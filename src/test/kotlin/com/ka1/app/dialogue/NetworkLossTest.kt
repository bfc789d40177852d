package com.ka1.app.dialogue

import android.net.ConnectivityManager
import com.ka1.app.signUp
import com.ka1.launcher.ScreenDriver
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** A class of its own: NetworkMonitor registers its callback once per process, with the first test's app. */
@RunWith(RobolectricTestRunner::class)
class NetworkLossTest {
    /** The system reports the network lost during a cloud dialogue: the app falls back to local and says so. */
    @Test
    fun networkLossSwitchesCloudDialogueToLocal() {
        val d = ScreenDriver.launch()
        val vm = d.activity.vm
        signUp("offline")
        val cm = d.activity.getSystemService(ConnectivityManager::class.java)!!
        val network = cm.activeNetwork!!
        // Robolectric's network is not validated, so the app starts offline until the system reports it available.
        shadowOf(cm).networkCallbacks.forEach { it.onAvailable(network) }
        d.activity.withMic { vm.startListening() }
        assertTrue(d.waitFor { vm.listening.value && vm.cloudMode.value })
        shadowOf(cm).setActiveNetworkInfo(null)
        shadowOf(cm).networkCallbacks.forEach { it.onLost(network) }
        assertTrue(d.texts().toString(), d.waitFor { !vm.cloudMode.value && d.has("网络已断开，已切换到本地模式") })
    }
}
