package com.ka1.app.feature.scene

import android.content.Context
import android.content.res.Resources
import java.text.NumberFormat

/**
 * Scene copy by registry key ("scene.result.meaning"). Keys resolve through
 * [getKaSceneStringIds] to string resources; before [bind], or for an unknown key, the key itself
 * is shown so a gap is visible rather than blank.
 */
object KaSceneText {
    @Volatile
    private var res: Resources? = null

    fun bind(context: Context) {
        res = context.applicationContext.resources
    }

    /** Resources hold positional placeholders (%1$s); text without args is never run through format. */
    fun t(key: String, vararg args: String): String {
        val id = getKaSceneStringIds()[key] ?: return key
        val text = res?.getString(id) ?: return key
        return if (args.isEmpty()) text else String.format(text, *args)
    }

    fun number(n: Int): String = NumberFormat.getIntegerInstance().format(n)
}
