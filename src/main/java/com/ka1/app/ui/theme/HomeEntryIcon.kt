/*
 * Ties four icon entries to drawable resource ids; DrawableRes lets lint flag an id that is not a
 * drawable.
 */
package com.ka1.app.ui.theme

import androidx.annotation.DrawableRes
import com.ka1.app.R

internal enum class HomeEntryIcon(@DrawableRes val drawableRes: Int) {
    Text(R.drawable.ic_kivo_text_translate),
    Listen(R.drawable.ic_kivo_listen),
    Photo(R.drawable.ic_kivo_photo_translate),
    Scene(R.drawable.ic_kivo_scene_translate),
}
