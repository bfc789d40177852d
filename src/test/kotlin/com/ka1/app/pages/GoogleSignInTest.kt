package com.ka1.app.pages

import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential
import com.ka1.app.core.AppConfig
import com.ka1.app.openLogin
import com.ka1.launcher.ScreenDriver
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Google sign-in in a JVM of its own: the signed-in user it leaves is process-wide. */
@RunWith(RobolectricTestRunner::class)
class GoogleSignInTest {
    /** 使用 Google 登录 signs the device's Google account in through the backend. */
    @Test
    fun googleSignIn() {
        val d = ScreenDriver.launch()
        d.openLogin()
        d.click("使用 Google 登录")
        val account = GoogleIdTokenCredential.signIn(AppConfig.googleServerClientId).id
        assertTrue(d.texts().toString(), d.waitFor { d.activity.vm.user.value?.email == account && !d.has("立即登录") })
    }
}
