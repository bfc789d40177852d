// Stands in for tess-two's com.googlecode.leptonica.android.Skew (its Android-only native build can't run here); hands on to lept4j over Debian's Leptonica.
package com.googlecode.leptonica.android

import java.nio.FloatBuffer
import net.sourceforge.lept4j.Leptonica1

/** Page skew by Leptonica's sweep-and-search, with its default ranges and reductions. */
object Skew {
    /** Leptonica's own threshold for binarizing before a skew search. */
    private const val BinaryThreshold = 130

    /** The skew angle in degrees, or 0 when none is found; any depth is binarized first. */
    @JvmStatic
    fun findSkew(pixs: Pix): Float {
        val binary = Leptonica1.pixConvertTo1(pixs.native, BinaryThreshold)?.let(::Pix) ?: return 0f
        val angle = FloatBuffer.allocate(1)
        val confidence = FloatBuffer.allocate(1)
        val failed = Leptonica1.pixFindSkew(binary.native, angle, confidence) != 0
        binary.recycle()
        return if (failed) 0f else angle[0]
    }

    /**
     * A deskewed copy of [pixs] (the same image when the skew is too small or unsure), or null.
     * The search's confidence goes to `confidence[0]`; [findSkew] gives the angle.
     */
    @JvmStatic
    fun deskew(pixs: Pix, confidence: FloatArray): Pix? {
        val angle = FloatBuffer.allocate(1)
        val conf = FloatBuffer.allocate(1)
        val pix = Leptonica1.pixDeskewGeneral(pixs.native, 0, 0f, 0f, 0, 0, angle, conf) ?: return null
        confidence[0] = conf[0]
        return Pix(pix)
    }
}
