package com.ka1.app.scene

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import com.ka1.app.auth.AuthService
import com.ka1.app.feature.scene.KaSceneText
import com.ka1.app.feature.scene.core.KaSceneStore
import com.ka1.app.passWalkThrough
import com.ka1.app.signUp
import com.ka1.launcher.ScreenDriver
import org.junit.Assert.assertTrue

/** Registers through AuthService and sets the account's scene points on the stand-in. */
internal fun sceneLogin(points: Int): String {
    AuthService.bind(ScreenDriver.startApp())
    return signUp("scene", points)
}

/** Launches past the onboarding, signs in with [points] and opens scene mode. */
internal fun enterScene(points: Int): Triple<ScreenDriver, String, KaSceneStore> {
    val d = ScreenDriver.launch()
    if (d.activity.vm.user.value != null) d.activity.vm.logout() // AuthService outlives one test's app
    d.passWalkThrough()
    // The walk-through's own "云端" comes after the top bar's pill of the same name.
    d.clickNode(d.nodes().last { n -> n.config.getOrNull(SemanticsProperties.Text)?.any { it.text == "云端" } == true })
    assertTrue(d.waitFor { !d.has("选择识别方式") })
    val email = sceneLogin(points)
    d.click(if (d.has("场景翻译")) "场景翻译" else "场景")
    val store = KaSceneStore.of(d.activity)
    assertTrue(d.texts().toString(), d.waitFor { store.currentID != null && d.has(KaSceneText.t("scene.input.placeholder")) })
    return Triple(d, email, store)
}
