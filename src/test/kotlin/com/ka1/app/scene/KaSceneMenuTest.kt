package com.ka1.app.scene

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import com.ka1.app.feature.scene.KaSceneText
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowChoreographer

/** The scene's 更多 menu, opened with the choreographer paused so the popup follows the driver's clock. */
@RunWith(RobolectricTestRunner::class)
class KaSceneMenuTest {
    /** A word memo added on the page the menu opens is saved with the scene. */
    @Test
    fun memoAddedFromTheMenuIsSavedWithTheScene() {
        ShadowChoreographer.setPaused(true)
        val (d, _, store) = enterScene(50)
        d.click("更多")
        d.click("scene.menu.memo")
        d.click(KaSceneText.t("scene.memo.add"))
        // The memo's terms field comes after the scene's own input, which stays composed below the page.
        d.nodes().last { it.config.getOrNull(SemanticsActions.SetText) != null }.config[SemanticsActions.SetText].action?.invoke(AnnotatedString("安娜"))
        d.idle()
        d.click(KaSceneText.t("scene.profile.save"))
        assertTrue(d.waitFor { store.session(store.currentID!!).settings.wordMemos.singleOrNull()?.terms == listOf("安娜") })
    }
}
