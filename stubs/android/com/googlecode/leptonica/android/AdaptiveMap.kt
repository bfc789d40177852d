// Stands in for tess-two's com.googlecode.leptonica.android.AdaptiveMap (its Android-only native build can't run here); hands on to lept4j over Debian's Leptonica.
package com.googlecode.leptonica.android

import net.sourceforge.lept4j.Leptonica1

/** Background normalization. */
object AdaptiveMap {
    /** tess-two's defaults: reduce 16x, close with a 3x3 square, bring the background to 200. */
    @JvmStatic
    fun backgroundNormMorph(pixs: Pix): Pix? =
        Leptonica1.pixBackgroundNormMorph(pixs.native, null, 16, 3, 200)?.let(::Pix)
}
