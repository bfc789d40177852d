package com.ka1.app.core

import android.content.Context
import android.content.SharedPreferences
import com.ka1.app.feature.scene.KaSceneFeature
import com.ka1.app.feature.scene.core.KaSceneEndpoint
import com.ka1.app.net.Api
import org.json.JSONObject

/**
 * 远程调参：拉取 `/scene/config`，解析为 [KaRemoteKnobs]，缓存到本地，并分发给 [KaSceneFeature]。
 */
object KaRemoteConfig {
    private const val PREFS = "ka1_remote"
    private const val KEY = "knobs_json"

    private var sp: SharedPreferences? = null

    /** 旋钮值快照。 */
    @Volatile
    var knobs: KaRemoteKnobs = KaRemoteKnobs()
        private set

    /** 绑定：读上次缓存入内存；解析失败则用默认值。 */
    fun bind(context: Context) {
        sp = context.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        // No cache keeps the current knobs. An unparsable cache resets to defaults.
        sp!!.getString(KEY, null)?.let { cached ->
            knobs = runCatching { parseRemoteKnobs(JSONObject(cached)) }
                .getOrElse { KaRemoteKnobs() }
        }
    }

    /** 拉取 → 应用 → 持久化。 */
    suspend fun refresh() {
        // A failed request throws out of refresh, and nothing is applied or cached.
        val r = Api.get(KaSceneEndpoint.config)
        apply(r)
    }

    /**
     * If parseRemoteKnobs throws, the scene config is not applied and the JSON is not cached. A
     * bad payload therefore never replaces the stored copy.
     */
    fun apply(json: JSONObject) {
        // 旋钮装载
        knobs = parseRemoteKnobs(json)

        // 单元配置独立分发：这里出错不影响上面的旋钮。
        runCatching { KaSceneFeature.applyRemote(json) }

        // 缓存整份从远端拉回的 JSON（后续启动复用）。
        sp?.edit()?.putString(KEY, json.toString())?.apply()

        KaLog.log(
            "远程配置 · 远场=${knobs.farField} 嘈杂拖尾=${knobs.noisyGateHangover} " +
                "端点=${knobs.endpointDetection}/${knobs.endpointSensitivityX100}/" +
                "${knobs.endpointLatencyLevel}/${knobs.maxEndpointDelayMs}ms 引导v${knobs.onboardingVersion}",
        )
    }
}
