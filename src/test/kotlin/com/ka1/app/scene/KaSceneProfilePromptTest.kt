package com.ka1.app.scene

import com.ka1.app.feature.scene.KaSceneText
import com.ka1.app.feature.scene.core.KaSceneCorruptionKind
import com.ka1.app.feature.scene.core.KaScenePreset
import com.ka1.app.feature.scene.core.KaSceneStorageErrorReason
import com.ka1.app.feature.scene.core.KaSceneStore
import java.io.File
import java.nio.file.Files
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class KaSceneProfilePromptTest {
    /** A new scene's peer has no gender, so the scene asks for it; "not now" puts the prompt away for this scene. */
    @Test
    fun sceneWithoutPeerGenderAsksForIt() {
        val (d, _, store) = enterScene(50)
        val title = KaSceneText.t("scene.profile.prompt.title")
        assertTrue(d.texts().toString(), d.waitFor { d.has(title) && d.has(KaSceneText.t("scene.profile.prompt.action")) })
        d.click(KaSceneText.t("scene.profile.prompt.dismiss"))
        assertTrue(d.waitFor { !d.has(title) })
        assertEquals(true, store.session(store.currentID!!).settings.genderPromptDismissed)
    }

    /** Loading reads only schema versions this app knows: a newer file asks for an update, a version below 1 is damaged. */
    @Test
    fun unreadableSchemaVersionsAreRefusedOnLoad() {
        val dir = Files.createTempDirectory("scene").toFile()
        val (s, _) = KaSceneStore(dir).create(KaScenePreset.Partner, "zh", "ru")
        val file = File(dir, "sessions/${s.id}.json")
        val json = JSONObject(file.readText())
        for ((version, kind) in listOf(2 to KaSceneCorruptionKind.SchemaTooNew, 0 to KaSceneCorruptionKind.Malformed)) {
            file.writeText(json.put("schemaVersion", version).toString())
            val e = runCatching { KaSceneStore(dir).session(s.id) }.exceptionOrNull()
            assertEquals(KaSceneStorageErrorReason.SessionUnreadable(s.id, kind), e)
        }
    }
}
