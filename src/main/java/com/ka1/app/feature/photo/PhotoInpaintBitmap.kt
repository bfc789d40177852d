/*
 * Wraps PhotoInpainter's pixel routines in bitmap work. erase shrinks the photo to a working size,
 * reads its ARGB pixels, lets PhotoInpainter fill the masks, then draws the full photo and
 * stretches the fill over it. restore draws the erased bitmap and repaints the original only
 * inside the rotated, expanded mask path. snapToInk crops a candidate region, turns it gray and
 * passes it to PhotoInpainter with the scale it used. One shared filtering paint smooths every
 * scaled draw.
 */
package com.ka1.app.feature.photo

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import kotlin.math.ceil
import kotlin.math.roundToInt

/**
 * Erasing and inpainting as an operation on BITMAPS. The masked area is filled at the WORKING
 * resolution and the fill is scaled up to that of the whole photo. Every failure degrades to `null`.
 */
object PhotoInpaintBitmap {

    const val EraseMaxSide = 1600

    /**
     * Shared across calls; bitmap filtering smooths the scaled draws in erase, restore and
     * snapToInk.
     */
    private val filter = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)

    /** Erases the masked areas and returns a new bitmap with them filled (does not recycle the original). */
    fun erase(
        base: Bitmap,
        masks: List<PhotoInpainter.Mask>,
        maxSide: Int = EraseMaxSide,
        expand: Double = 0.25,
    ): Bitmap? {
        if (masks.isEmpty()) return null
        val fw = base.width
        val fh = base.height
        if (fw < 4 || fh < 4) return null
        // The WORKING bitmap, its long side reduced to at most [maxSide].
        val scale = minOf(1.0, maxSide.toDouble() / maxOf(fw, fh))
        val ww = maxOf(4, (fw * scale).roundToInt())
        val wh = maxOf(4, (fh * scale).roundToInt())
        // When no scaling is needed the base itself is read, and the finally below skips recycling
        // it because the caller owns it.
        val smallBitmap = if (ww == fw && wh == fh) base
                          else Bitmap.createScaledBitmap(base, ww, wh, true)
        val argb = IntArray(ww * wh)
        try {
            smallBitmap.getPixels(argb, 0, ww, 0, 0, ww, wh)
        } finally {
            if (smallBitmap !== base) smallBitmap.recycle()
        }
        val fill = PhotoInpainter.erase(argb, ww, wh, masks, expand) ?: return null
        val fillBitmap = Bitmap.createBitmap(fill.argb, fill.width, fill.height, Bitmap.Config.ARGB_8888)
        // The full-resolution photo with the working fill scaled over it.
        return try {
            val out = Bitmap.createBitmap(fw, fh, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(out)
            canvas.drawBitmap(base, 0f, 0f, null)
            // The source is the whole fill, sized by the fill rather than by ww and wh, and it is
            // stretched across the full photo.
            canvas.drawBitmap(fillBitmap, Rect(0, 0, fill.width, fill.height), Rect(0, 0, fw, fh), filter)
            out
        } finally {
            fillBitmap.recycle()
        }
    }

    /**
     * RESTORES one masked area of `erased` to its image from `original`, the inverse of erasing: pastes
     * the original texture back inside the mask.
     */
    fun restore(erased: Bitmap, original: Bitmap, mask: PhotoInpainter.Mask, expand: Double = 0.25): Bitmap? {
        val fw = erased.width
        val fh = erased.height
        if (fw < 1 || fh < 1) return null
        val out = Bitmap.createBitmap(fw, fh, Bitmap.Config.ARGB_8888)
        val c = android.graphics.Canvas(out)
        c.drawBitmap(erased, 0f, 0f, null)
        c.save()
        // The clip confines the original to the mask, and save and restore drop that clip
        // afterwards.
        c.clipPath(maskPath(mask, fw, fh, expand))
        // original is stretched to the erased bitmap's size, so a differing size is scaled to fit.
        c.drawBitmap(original, android.graphics.Rect(0, 0, original.width, original.height), android.graphics.Rect(0, 0, fw, fh), filter)
        c.restore()
        return out
    }

    /** The mask rotated and grown by `expand`, in pixels of the `w×h` bitmap. */
    private fun maskPath(m: PhotoInpainter.Mask, w: Int, h: Int, expand: Double): android.graphics.Path {
        // Mask coordinates are multiplied by w and h to get bitmap pixels.
        val px = (m.rect.left * w).toFloat(); val py = (m.rect.top * h).toFloat()
        val pw = (m.rect.width * w).toFloat(); val ph = (m.rect.height * h).toFloat()
        // Example: a 200×40 px box with expand 0.25 grows by 10 px on each side, to 220×60.
        val half = (minOf(pw, ph) * expand).toFloat()
        val r = android.graphics.RectF(px - half, py - half, px + pw + half, py + ph + half)
        val p = android.graphics.Path().apply { addRect(r, android.graphics.Path.Direction.CW) }
        // Rotation happens after the expansion, about the box center, which the symmetric
        // expansion leaves unchanged.
        val mtx = android.graphics.Matrix().apply { setRotate(m.degrees.toFloat(), px + pw / 2f, py + ph / 2f) }
        p.transform(mtx)
        return p
    }

    /**
     * Snaps the box to the edges of the INK: crops the region from the photo, shrinks it to at
     * most 240 px tall, turns it gray and looks for the ink there. `null` if it finds nothing.
     */
    fun snapToInk(base: Bitmap, rect: PhotoLayoutRect, degrees: Double): PhotoLayoutRect? {
        if (rect.width <= 0 || rect.height <= 0) return null
        val fw = base.width
        val fh = base.height
        val cand = PhotoInpainter.snapRegion(rect)
        if (cand.width <= 0 || cand.height <= 0) return null
        // Example: a candidate 0.1 of a 3000 px photo is 300 px tall, so scale is 0.8 and the
        // patch is 240 px tall; shorter regions keep scale 1.
        val scale = minOf(1.0, 240.0 / (cand.height * fh))
        val pw = maxOf(8, (cand.width * fw * scale).roundToInt())
        val ph = maxOf(8, (cand.height * fh * scale).roundToInt())
        val patch = Bitmap.createBitmap(pw, ph, Bitmap.Config.ARGB_8888)
        // Start edges are floored and end edges ceiled, so partly covered pixels are included, and
        // everything is clamped to the bitmap.
        val src = Rect(
            (cand.left * fw).toInt().coerceIn(0, fw - 1),
            (cand.top * fh).toInt().coerceIn(0, fh - 1),
            ceil(cand.right * fw).toInt().coerceIn(1, fw),
            ceil(cand.bottom * fh).toInt().coerceIn(1, fh),
        )
        // The patch is recycled here because this early return comes before the try block.
        if (src.width() < 1 || src.height() < 1) { patch.recycle(); return null }
        val argb = IntArray(pw * ph)
        try {
            Canvas(patch).drawBitmap(base, src, Rect(0, 0, pw, ph), filter)
            patch.getPixels(argb, 0, pw, 0, 0, pw, ph)
        } finally {
            patch.recycle()
        }
        // Luminance with weights 299/587/114.
        val gray = ByteArray(pw * ph)
        for (id in gray.indices) {
            val v = argb[id]
            // The weights sum to 1000, so white maps to 255; as a signed byte, values above 127
            // are stored as negatives.
            gray[id] = (((v ushr 16) and 0xFF) * 299 + ((v ushr 8) and 0xFF) * 587 +
                        (v and 0xFF) * 114).div(1000).toByte()
        }
        // The photo size scaled by the same factor as the patch goes along with it, matching the
        // resolution the patch was drawn at.
        return PhotoInpainter.snapToInk(gray, pw, ph, cand, rect, degrees, fw * scale, fh * scale)
    }
}
