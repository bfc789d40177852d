/*
 * Decodes a photo URI into a Compose image, giving null both when decoding yields nothing and when
 * it throws.
 */
package com.ka1.app.feature.photo

import android.content.Context
import android.net.Uri
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap

internal fun decodeImageBitmap(context: Context, uri: Uri): ImageBitmap? =
    runCatching { decodePhotoBitmap(context, uri)?.asImageBitmap() }.getOrNull()
