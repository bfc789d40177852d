// Stands in for tess-two's com.googlecode.leptonica.android.Pix (its Android-only native build can't run here); hands on to lept4j over Debian's Leptonica.
package com.googlecode.leptonica.android

import com.sun.jna.ptr.PointerByReference
import net.sourceforge.lept4j.Leptonica1

/** A Leptonica image, owned by this object until [recycle]. */
class Pix internal constructor(internal val native: net.sourceforge.lept4j.Pix) {
    private var recycled = false

    init {
        // Only the pointer is handed to native code; syncing the struct's fields would write back
        // stale copies over Leptonica's own (reference count, data).
        native.setAutoSynch(false)
    }

    fun recycle() {
        if (recycled) return
        recycled = true
        Leptonica1.pixDestroy(PointerByReference(native.pointer))
    }
}
