package com.ka1.app.feature.photo

import android.content.Context
import com.ka1.app.core.Lang

/** The last Photo Translate language pair + auto-detect switch, kept in their own prefs file.
 *
 *  `autoDetect`'s saved value is `null` (not stored) until it has been saved at least once;
 *  [resolveInitial] then falls back to `true`. */
internal object PhotoLanguagePrefs {
    private const val PREFS = "ka1_photo"
    const val KEY_FROM = "photo_from"
    const val KEY_TO = "photo_to"
    const val KEY_AUTO = "photo_auto"

    /** Pure: given raw saved codes (or `null`), the caller's current home languages, and the set
     *  of language codes Photo OCR can read, resolve a usable `(source, target, autoDetect)`.
     *  The target only needs MLKit support and must differ from the source. */
    fun resolveInitial(
        savedFrom: String?,
        savedTo: String?,
        savedAuto: Boolean?,
        homeNative: Lang,
        homeForeign: Lang,
        sourceCodes: Set<String>,
    ): PhotoLanguageState {
        // A saved code counts only if OCR can read it; first() throws when no Lang code is in
        // sourceCodes.
        val source = Lang.byCode(savedFrom)
            ?.takeIf { it.code in sourceCodes }
            ?: homeNative.takeIf { it.code in sourceCodes }
            ?: Lang.EN.takeIf { it.code in sourceCodes }
            ?: Lang.entries.first { it.code in sourceCodes }
        // The target must have MLKit support and must differ from the source that was just
        // resolved; first() throws when none qualifies.
        val target = Lang.byCode(savedTo)
            ?.takeIf { it.mlKit != null && it != source }
            ?: homeForeign.takeIf { it.mlKit != null && it != source }
            ?: Lang.entries.first { it.mlKit != null && it != source }
        return PhotoLanguageState(source = source, target = target, autoDetect = savedAuto ?: true)
    }

    fun load(
        context: Context,
        homeNative: Lang,
        homeForeign: Lang,
        sourceCodes: Set<String>,
    ): PhotoLanguageState {
        val p = context.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        // contains() separates never-saved from a saved value, so the true default passed to
        // getBoolean is never what gets returned.
        return resolveInitial(
            savedFrom = p.getString(KEY_FROM, null),
            savedTo = p.getString(KEY_TO, null),
            savedAuto = if (p.contains(KEY_AUTO)) p.getBoolean(KEY_AUTO, true) else null,
            homeNative = homeNative,
            homeForeign = homeForeign,
            sourceCodes = sourceCodes,
        )
    }

    /**
     * All three keys go in one edit, and apply() writes them asynchronously.
     */
    fun save(context: Context, state: PhotoLanguageState) {
        context.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .edit()
            .putString(KEY_FROM, state.source.code)
            .putString(KEY_TO, state.target.code)
            .putBoolean(KEY_AUTO, state.autoDetect)
            .apply()
    }
}
