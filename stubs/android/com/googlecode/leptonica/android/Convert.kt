// Stands in for tess-two's com.googlecode.leptonica.android.Convert (its Android-only native build can't run here); hands on to lept4j over Debian's Leptonica.
package com.googlecode.leptonica.android

import net.sourceforge.lept4j.Leptonica1

/** Depth conversions. */
object Convert {
    /** An 8-bpp grey copy of [pixs] (colour by luminance), or null. */
    @JvmStatic
    fun convertTo8(pixs: Pix): Pix? = Leptonica1.pixConvertTo8(pixs.native, 0)?.let(::Pix)
}
