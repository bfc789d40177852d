// Stands in for tess-two's com.googlecode.leptonica.android.ReadFile (its Android-only native build can't run here); hands on to lept4j over Debian's Leptonica.
package com.googlecode.leptonica.android

import android.graphics.Bitmap
import net.sourceforge.lept4j.Leptonica1

/** Turns Android images into Leptonica ones. */
object ReadFile {
    /** A 32-bpp copy of [bitmap], or null when Leptonica can't allocate it. */
    @JvmStatic
    fun readBitmap(bitmap: Bitmap): Pix? {
        val argb = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(argb, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        return fromArgb(argb, bitmap.width, bitmap.height)
    }

    /** Leptonica keeps 32-bpp pixels as RGBA words (red in the high byte), one row after another. */
    internal fun fromArgb(argb: IntArray, width: Int, height: Int): Pix? {
        val pix = Leptonica1.pixCreate(width, height, 32)?.let(::Pix) ?: return null
        val words = IntArray(argb.size) { (argb[it] shl 8) or (argb[it] ushr 24) }
        Leptonica1.pixGetData(pix.native).pointer.write(0, words, 0, words.size)
        return pix
    }
}
