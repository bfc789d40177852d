/*
 * Holds the scene feature's flags and context limits in memory, backed by a private
 * SharedPreferences file. bind must run first: it reads stored values, falls back to defaults
 * where keys are missing or invalid, restores the points estimator and binds KaSceneText.
 * applyRemote decodes a remote JSON config, updates the in-memory state and flows for each value
 * present, and writes those values in one editor batch. Before bind the preferences handle is
 * null, so remote values change memory only and are not kept.
 */
package com.ka1.app.feature.scene

import android.content.Context
import android.content.SharedPreferences

import com.ka1.app.feature.scene.core.KaSceneContextBudgetPolicy
import com.ka1.app.feature.scene.core.KaScenePointsEstimator

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

import org.json.JSONObject

/** Runtime feature gates. Hidden entry by default; remote config may enable it. */
object KaSceneFeature {
    private const val PREFS = "ka1_scene_flags"
    private const val KEY_ENTRY = "scene_entry_enabled"
    private const val KEY_BADGE = "scene_beta_badge_visible"
    private const val KEY_CONTEXT_ASK = "scene_context_ask_enabled"
    private const val KEY_CONTEXT_ENTRIES = "scene_context_max_entries"
    private const val KEY_CONTEXT_CHARS = "scene_context_max_chars"
    private const val KEY_INTRO_SHOWN = "scene_intro_shown"
    private const val KEY_ESTIMATE = "scene_estimate_remote_v1"
    /** Entry is hidden unless stored or remote flags enable it. */
    val entryDefault: Boolean
        get() = false
    /**
     * Stays at entryDefault (false) until bind or applyRemote sets a value.
     */
    private val _homeEntryEnabled = MutableStateFlow(entryDefault)
    val homeEntryEnabled: StateFlow<Boolean> = _homeEntryEnabled.asStateFlow()
    /**
     * The badge follows the entry state unless a badge value of its own is stored.
     */
    private val _betaBadgeVisible = MutableStateFlow(entryDefault)
    val betaBadgeVisible: StateFlow<Boolean> = _betaBadgeVisible.asStateFlow()
    @Volatile var latestConfig: KaSceneRemoteConfig? = null
        private set

    @Volatile var contextAskEnabled: Boolean = true
        private set
    @Volatile var contextMaxEntries: Int = KaSceneContextBudgetPolicy.defaultMaxEntries
        private set
    @Volatile var contextMaxChars: Int = KaSceneContextBudgetPolicy.defaultMaxChars
        private set

    /**
     * Stays null until bind; every read and write through it does nothing before then.
     */
    private var sp: SharedPreferences? = null

    fun bind(context: Context) {
        val prefs = context.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        sp = prefs
        // A stored value wins; a missing key falls back to entryDefault.
        val enabled = if (prefs.contains(KEY_ENTRY)) prefs.getBoolean(KEY_ENTRY, entryDefault) else entryDefault
        _homeEntryEnabled.value = enabled
        // The badge defaults to the resolved entry value, so a stored entry of true with no badge
        // key shows the badge.
        _betaBadgeVisible.value = if (prefs.contains(KEY_BADGE)) prefs.getBoolean(KEY_BADGE, enabled) else enabled
        contextAskEnabled = prefs.getBoolean(KEY_CONTEXT_ASK, true)
        // A missing key reads as 0, so a missing, zero or negative value such as -3 falls back to
        // the policy default.
        contextMaxEntries = prefs.getInt(KEY_CONTEXT_ENTRIES, 0).takeIf { it > 0 } ?: KaSceneContextBudgetPolicy.defaultMaxEntries
        contextMaxChars = prefs.getInt(KEY_CONTEXT_CHARS, 0).takeIf { it > 0 } ?: KaSceneContextBudgetPolicy.defaultMaxChars
        // A missing or malformed estimate string decodes to null before it reaches restore.
        KaScenePointsEstimator.restore(decodeEstimate(prefs.getString(KEY_ESTIMATE, null)))
        KaSceneText.bind(context)
    }

    fun applyRemote(json: JSONObject) {
        val cfg = KaSceneRemoteConfig.decode(json)
        latestConfig = cfg
        // The editor is null before bind; the fields below still change in memory.
        val editor = sp?.edit()
        cfg.featureEnabled?.let { enabled ->
            editor?.putBoolean(KEY_ENTRY, enabled)
            _homeEntryEnabled.value = enabled
            // The badge tracks the remote flag only when no stored badge value overrides it.
            if (sp?.contains(KEY_BADGE) != true) _betaBadgeVisible.value = enabled
        }
        cfg.contextAskEnabled?.let { value ->
            editor?.putBoolean(KEY_CONTEXT_ASK, value)
            contextAskEnabled = value
        }
        // A null, zero or negative limit leaves both the current and the stored value unchanged.
        cfg.contextMaxEntries?.takeIf { it > 0 }?.let { value ->
            editor?.putInt(KEY_CONTEXT_ENTRIES, value)
            contextMaxEntries = value
        }
        cfg.contextMaxChars?.takeIf { it > 0 }?.let { value ->
            editor?.putInt(KEY_CONTEXT_CHARS, value)
            contextMaxChars = value
        }
        val applied = KaScenePointsEstimator.applyRemote(
            cfg.estimateHit,
            cfg.estimateMiss,
            cfg.estimateOut,
            cfg.estimatePointYuan,
            cfg.estimateBaseTokens
        )
        // The estimate is written only when the estimator returns an applied value.
        if (applied != null && editor != null) editor.putString(KEY_ESTIMATE, encodeEstimate(applied))
        // One apply call writes every put from this config as a single batch.
        editor?.apply()
    }

    /**
     * With no config yet, or no stream flag in it, streaming is allowed.
     */
    val streamAllowed: Boolean
        get() = latestConfig?.streamEnabled ?: true

    var sceneIntroShown: Boolean
        get() = sp?.getBoolean(KEY_INTRO_SHOWN, false) ?: false
        set(value) {
            sp?.edit()?.putBoolean(KEY_INTRO_SHOWN, value)?.apply()
        }

    /**
     * Writes five pipe-separated fields, for example "1.0|2.0|4.0|0.01|1000", in the order
     * decodeEstimate reads them.
     */
    private fun encodeEstimate(r: KaScenePointsEstimator.Remote): String =
        "${r.hit}|${r.miss}|${r.out}|${r.pointYuan}|${r.baseTokens}"

    /**
     * Returns null for a null string, a field count other than five, an unparsable field, or any
     * value at or below zero; for example, "1.0|2.0|0|0.01|1000" fails on out.
     */
    private fun decodeEstimate(s: String?): KaScenePointsEstimator.Remote? {
        if (s == null) return null
        val parts = s.split("|")
        if (parts.size != 5) return null
        val hit = parts[0].toDoubleOrNull() ?: return null
        val miss = parts[1].toDoubleOrNull() ?: return null
        val out = parts[2].toDoubleOrNull() ?: return null
        val pointYuan = parts[3].toDoubleOrNull() ?: return null
        val baseTokens = parts[4].toIntOrNull() ?: return null
        if (hit <= 0 || miss <= 0 || out <= 0 || pointYuan <= 0 || baseTokens <= 0) return null
        return KaScenePointsEstimator.Remote(hit, miss, out, pointYuan, baseTokens)
    }
}
