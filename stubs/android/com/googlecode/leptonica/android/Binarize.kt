// Stands in for tess-two's com.googlecode.leptonica.android.Binarize (its Android-only native build can't run here); hands on to lept4j over Debian's Leptonica.
package com.googlecode.leptonica.android

import com.sun.jna.ptr.PointerByReference
import net.sourceforge.lept4j.Leptonica1

/** Local thresholding. */
object Binarize {
    /** Sauvola on an 8-bpp image with tess-two's defaults (half-width 8, factor 0.35, one tile); null on failure. */
    @JvmStatic
    fun sauvolaBinarizeTiled(pixs: Pix): Pix? {
        val binary = PointerByReference()
        if (Leptonica1.pixSauvolaBinarizeTiled(pixs.native, 8, 0.35f, 1, 1, null, binary) != 0) return null
        return binary.value?.let { Pix(net.sourceforge.lept4j.Pix(it)) }
    }
}
