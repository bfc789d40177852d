// Stands in for tess-two's com.googlecode.tesseract.android.ResultIterator (its Android-only native build can't run here); hands on to tess4j over Debian's libtesseract.
package com.googlecode.tesseract.android

import android.graphics.Rect
import java.nio.IntBuffer
import net.sourceforge.tess4j.ITessAPI
import net.sourceforge.tess4j.TessAPI1

/** Walks recognition results; a level is a Tesseract RIL value (2 = text line). */
class ResultIterator internal constructor(private val native: ITessAPI.TessResultIterator) {
    private val page = TessAPI1.TessResultIteratorGetPageIterator(native)

    fun begin() {
        TessAPI1.TessPageIteratorBegin(page)
    }

    fun next(level: Int): Boolean = TessAPI1.TessResultIteratorNext(native, level) != 0

    fun getUTF8Text(level: Int): String? = TessAPI1.TessResultIteratorGetUTF8Text(native, level)?.let { text ->
        text.getString(0, "UTF-8").also { TessAPI1.TessDeleteText(text) }
    }

    /** 0 to 100. */
    fun confidence(level: Int): Float = TessAPI1.TessResultIteratorConfidence(native, level)

    /** In image pixels, or null when the level has no box here. */
    fun getBoundingRect(level: Int): Rect? {
        val box = List(4) { IntBuffer.allocate(1) }
        if (TessAPI1.TessPageIteratorBoundingBox(page, level, box[0], box[1], box[2], box[3]) == 0) return null
        return Rect(box[0][0], box[1][0], box[2][0], box[3][0])
    }

    fun delete() {
        TessAPI1.TessResultIteratorDelete(native)
    }
}
