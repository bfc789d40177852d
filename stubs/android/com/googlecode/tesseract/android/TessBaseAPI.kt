// Stands in for tess-two's com.googlecode.tesseract.android.TessBaseAPI (its Android-only native build can't run here); hands on to tess4j over Debian's libtesseract.
package com.googlecode.tesseract.android

import com.googlecode.leptonica.android.Pix
import java.io.File
import net.sourceforge.tess4j.TessAPI1

/** One Tesseract engine, alive until [recycle]. */
class TessBaseAPI {
    private val handle = TessAPI1.TessBaseAPICreate()

    /**
     * [datapath] is the folder that holds `tessdata/`, as in tess-two; Tesseract 5 itself wants
     * the `tessdata` folder.
     */
    fun init(datapath: String, language: String): Boolean =
        TessAPI1.TessBaseAPIInit3(handle, File(datapath, "tessdata").path, language) == 0

    fun setPageSegMode(mode: Int) {
        TessAPI1.TessBaseAPISetPageSegMode(handle, mode)
    }

    /** Tesseract keeps its own reference, so [pix] may be recycled afterwards. */
    fun setImage(pix: Pix) {
        TessAPI1.TessBaseAPISetImage2(handle, pix.native)
    }

    /** Recognizes the image if not done yet and returns all its text. */
    fun getUTF8Text(): String? = TessAPI1.TessBaseAPIGetUTF8Text(handle)?.let { text ->
        text.getString(0, "UTF-8").also { TessAPI1.TessDeleteText(text) }
    }

    /** The results of the last recognition, or null before one. */
    fun getResultIterator(): ResultIterator? = TessAPI1.TessBaseAPIGetIterator(handle)?.let(::ResultIterator)

    fun recycle() {
        TessAPI1.TessBaseAPIEnd(handle)
        TessAPI1.TessBaseAPIDelete(handle)
    }
}
