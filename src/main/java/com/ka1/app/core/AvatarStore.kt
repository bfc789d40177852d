/*
 * Keeps one avatar bitmap in memory, published through image, and mirrors it to avatar.jpg in the
 * app's files directory. bind must run first, since it sets the file and loads any saved picture.
 * Until then, save and clear change only the in-memory image. Later bind calls keep the first
 * file.
 */
package com.ka1.app.core

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.io.ByteArrayOutputStream
import java.io.File
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

object AvatarStore {
    private const val MAX_BYTES = 300 * 1024
    private const val SIDE = 512
    private val _image = MutableStateFlow<Bitmap?>(null)
    val image: StateFlow<Bitmap?> = _image.asStateFlow()
    private var file: File? = null

    fun bind(context: Context) {
        if (file != null) return
        file = File(context.applicationContext.filesDir, "avatar.jpg")
        _image.value = runCatching {
            file?.takeIf { it.exists() }?.let { BitmapFactory.decodeFile(it.absolutePath) }
        }.getOrNull()
    }

    fun save(src: Bitmap) {
        val side = minOf(src.width, src.height)
        val square = Bitmap.createBitmap(
            src,
            (src.width - side) / 2,
            (src.height - side) / 2,
            side,
            side
        )
        val out = if (side > SIDE) Bitmap.createScaledBitmap(square, SIDE, SIDE, true) else square
        var quality = 90
        var bytes: ByteArray
        // Tries JPEG quality 90, 80 and so on down to 30, stopping at the first result of at most
        // 300 KB. If quality 30 is still too large, that output is written anyway.
        do {
            val buffer = ByteArrayOutputStream()
            out.compress(Bitmap.CompressFormat.JPEG, quality, buffer)
            bytes = buffer.toByteArray()
            quality -= 10
        } while (bytes.size > MAX_BYTES && quality > 20)
        runCatching { file?.writeBytes(bytes) }
        _image.value = out
    }

    fun clear() {
        runCatching { file?.delete() }
        _image.value = null
    }
}
