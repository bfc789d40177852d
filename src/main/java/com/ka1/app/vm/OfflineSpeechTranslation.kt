/*
 * Passes clean text to the offline translator, from side to the target language.
 */
package com.ka1.app.vm

import com.ka1.app.core.Lang

internal suspend fun offlineSpeechTranslation(model: AppViewModel, clean: String, side: Lang, to: Lang): String = model.translator.translateOffline(clean, side, to)
