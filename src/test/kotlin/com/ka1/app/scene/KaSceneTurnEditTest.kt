/*
 * Drives one scene turn on screen (type, translate, edit the translation by hand), then reads the
 * stored session back to check that the edit became the turn's headline.
 */
package com.ka1.app.scene

import com.ka1.app.feature.scene.KaSceneText
import com.ka1.app.feature.scene.KaSceneTurnMapping
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class KaSceneTurnEditTest {
    /** My translation edited by hand replaces the reply on the card and stays the scene's text when reloaded. */
    @Test
    fun editedTranslationReplacesTheReply() {
        val (d, _, store) = enterScene(300)
        d.type("Hello")
        d.click(KaSceneText.t("scene.action.translate"))
        // The test waits for the edit action to show up after translating; if it times out, the
        // failure message lists every text on screen.
        assertTrue(d.texts().toString(), d.waitFor { d.has(KaSceneText.t("scene.action.edit")) })
        d.click(KaSceneText.t("scene.action.edit"))
        assertTrue(d.waitFor { d.has(KaSceneText.t("scene.result.editing")) })
        d.type("Здравствуйте")
        d.click(KaSceneText.t("scene.action.done"))
        assertTrue(d.texts().toString(), d.waitFor { d.has("Здравствуйте") && !d.has(KaSceneText.t("scene.result.editing")) })
        // single() fails unless the session holds exactly one message, so the edit must replace
        // the turn rather than add a second one.
        val message = store.session(store.currentID!!).messages.single()
        assertEquals("Здравствуйте", KaSceneTurnMapping.turn(message).headlineText)
    }
}
