package com.ka1.app.core

import android.content.Context
import android.content.SharedPreferences
import com.ka1.app.feature.scene.KaSceneFeature
import com.ka1.app.feature.scene.core.KaSceneEndpoint
import com.ka1.app.net.Api
import org.json.JSONObject

/**
 * Remote tuning: fetches `/scene/config`, parses it into [KaRemoteKnobs], caches it locally and hands it on to [KaSceneFeature].
 */
object KaRemoteConfig {
    private const val PREFS = "ka1_remote"
    private const val KEY = "knobs_json"

    private var sp: SharedPreferences? = null

    /** Snapshot of the knob values. */
    @Volatile
    var knobs: KaRemoteKnobs = KaRemoteKnobs()
        private set

    /** Binds: reads the last cached copy into memory; defaults when it fails to parse. */
    fun bind(context: Context) {
        sp = context.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        // No cache keeps the current knobs. An unparsable cache resets to defaults.
        sp!!.getString(KEY, null)?.let { cached ->
            knobs = runCatching { parseRemoteKnobs(JSONObject(cached)) }
                .getOrElse { KaRemoteKnobs() }
        }
    }

    /** Fetch → apply → store. */
    suspend fun refresh() {
        // A failed request throws out of refresh, and nothing is applied or cached.
        apply(Api.get(KaSceneEndpoint.config))
    }

    /**
     * If parseRemoteKnobs throws, the scene config is not applied and the JSON is not cached. A
     * bad payload therefore never replaces the stored copy.
     */
    fun apply(json: JSONObject) {
        // Load the knobs
        knobs = parseRemoteKnobs(json)

        // The unit config is handed on separately: an error there does not affect the knobs above.
        runCatching { KaSceneFeature.applyRemote(json) }

        // Cache the whole JSON fetched from the server (reused on later starts).
        sp?.edit()?.putString(KEY, json.toString())?.apply()

        KaLog.log(
            "远程配置 · 远场=${knobs.farField} 嘈杂拖尾=${knobs.noisyGateHangover} " +
                "端点=${knobs.endpointDetection}/${knobs.endpointSensitivityX100}/" +
                "${knobs.endpointLatencyLevel}/${knobs.maxEndpointDelayMs}ms 引导v${knobs.onboardingVersion}",
        )
    }
}
