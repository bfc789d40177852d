/*
 * Keeps one person profile as a JSON string in private preferences on the device. bind must run
 * first; before it, load returns an empty profile and save does nothing. Profiles are sanitized
 * both when saved and when loaded.
 */
package com.ka1.app.feature.scene

import android.content.Context
import android.content.SharedPreferences

import com.ka1.app.feature.scene.core.KaSceneJson
import com.ka1.app.feature.scene.core.KaScenePersonProfile
import com.ka1.app.feature.scene.core.KaSceneProfilePolicy
import com.ka1.app.feature.scene.core.KaSceneSettingsPolicy

import org.json.JSONObject

/** Device-local global profile. */
object KaSceneGlobalProfile {
    private const val PREFS = "ka1_scene_profile"
    private const val KEY = "scene_my_profile_v1"
    private var sp: SharedPreferences? = null

    fun bind(context: Context) {
        sp = context.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
    }

    fun load(): KaScenePersonProfile {
        // A missing key, as well as JSON that fails to parse or decode, yields a fresh default
        // profile.
        val raw = sp?.getString(KEY, null) ?: return KaScenePersonProfile()
        return runCatching { KaSceneJson.decodeProfile(JSONObject(raw)) }
            .getOrNull()
            ?.let { KaSceneSettingsPolicy.sanitized(it) }
            ?: KaScenePersonProfile()
    }

    fun save(profile: KaScenePersonProfile) {
        sp?.edit()?.putString(KEY, KaSceneJson.encode(KaSceneSettingsPolicy.sanitized(profile)).toString())?.apply()
    }

    /**
     * Reads and decodes the stored profile on each call; returns true when at least one field
     * counts as filled.
     */
    fun isFilled(): Boolean = KaSceneProfilePolicy.filledFieldCount(load()) > 0
}
