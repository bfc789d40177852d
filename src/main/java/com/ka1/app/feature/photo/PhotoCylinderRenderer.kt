package com.ka1.app.feature.photo

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint

/**
 * Stateless renderer; each bake returns a new bitmap and leaves base unchanged.
 */
object PhotoCylinderRenderer {
    /**
     * Rect is in normalized image units; fontHeight is a fraction of image height; inkColor is a
     * packed ARGB value.
     */
    data class Item(
        val rect: PhotoLayoutRect,
        val text: String,
        val fontHeight: Double? = null,
        val inkColor: Long? = null,
        val centered: Boolean = false,
        /** Number of text lines the glyph band actually holds (1 for ordinary text). */
        val lines: Int = 1,
    )

    /**
     * Re-renders [items] onto the page: the visible strip is unwrapped so text
     * rows are straight, each item's text is drawn into its rect, then the strip
     * is wrapped back onto the original curved footprint. Null when there is
     * nothing to draw or the image/strip is too small.
     */
    fun bake(base: Bitmap, cylinder: PhotoCylinder, items: List<Item>): Bitmap? {
        if (items.isEmpty()) return null
        val width = base.width
        val height = base.height
        /**
         * Images under 16 px on either side yield null.
         */
        if (width < 16 || height < 16) return null

        val wD = width.toDouble()
        val hD = height.toDouble()
        val x0 = maxOf(0, (cylinder.visibleMinX * wD).toInt())
        val x1 = minOf(width, (cylinder.visibleMaxX * wD).toInt())
        val minTop = items.minOf { it.rect.top }
        val maxBottom = items.maxOf { it.rect.bottom }
        /**
         * Pads the strip by 0.02 of image height above and below, e.g. 20 px on a 1000 px image,
         * clamped to the image.
         */
        val y0 = maxOf(0, ((minTop - 0.02) * hD).toInt())
        val y1 = minOf(height, ((maxBottom + 0.02) * hD).toInt())
        val bw = x1 - x0
        val bh = y1 - y0
        /**
         * The strip must be more than 8 px each way, or nothing is drawn.
         */
        if (bw <= 8 || bh <= 8) return null

        val flat = IntArray(bw * bh)
        /**
         * Row-major bw x bh copy; stride bw matches the resampler's row layout.
         */
        base.getPixels(flat, 0, bw, x0, y0, bw, bh)
        val cylinderUnit = cylinder.unwrappedWidth

        // Unwrapped strip, the cylinder's unwrapped width in image pixels (at least 8).
        val unwrapW = maxOf(8, (cylinderUnit * wD).toInt())
        /**
         * Strip column w stands for unwrapped coordinate w / wD, so item lefts scaled by wD land
         * on the same columns.
         */
        val strip = PhotoCylinderResample.unwrap(flat, bw, bh, cylinder, x0, wD, unwrapW)
        val stripBitmap = Bitmap.createBitmap(strip, unwrapW, bh, Bitmap.Config.ARGB_8888)

        val inkedBitmap = Bitmap.createBitmap(unwrapW, bh, Bitmap.Config.ARGB_8888)
        val canvasPaint = Canvas(inkedBitmap)
        canvasPaint.drawBitmap(stripBitmap, 0f, 0f, null)
        /**
         * Its pixels now live in inkedBitmap, so the source strip can be freed.
         */
        stripBitmap.recycle()

        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint.textAlign = Paint.Align.LEFT
        for (item in items) {
            val unwrapped = cylinder.unwrap(item.rect)
            val left = (unwrapped.left * wD).toFloat()
            // Vertical position is relative to the strip top y0, not the image.
            val y = (item.rect.top * hD - y0).toFloat()
            val boxW = (unwrapped.width * wD).toFloat()
            val boxH = (item.rect.height * hD).toFloat()
            // Boxes 2 px or smaller are skipped.
            if (boxW <= 2f || boxH <= 2f) continue

            val ink = item.inkColor
            // Null ink means opaque white; toInt keeps the low 32 bits as ARGB.
            paint.color = (ink ?: 0xFFFFFFFFL).toInt()
            val source = if (item.lines > 1) item.rect.height / item.lines else item.fontHeight
            // Text size is 0.62 of line height, at least 8 px; e.g. height 0.05 on 1000 px with 2
            // lines gives 25 px lines and 15.5 px text.
            paint.textSize = maxOf(8.0, (source ?: item.rect.height) * hD * PhotoLayoutPolicy.FONT_HEIGHT_RATIO).toFloat()
            if (item.lines > 1) {
                // Multi-line band: wrap to the box width, shrinking the text
                // until it fits the source line count.
                var wrapped = wrapToWidth(item.text, paint, boxW)
                var shrinks = 0
                // At most 6 shrinks of 15% each (about 0.38 of the start size), never below 8 px;
                // more rows than lines can remain.
                while (wrapped.size > item.lines && paint.textSize > 8f && shrinks < 6) {
                    paint.textSize = maxOf(8f, paint.textSize * 0.85f)
                    wrapped = wrapToWidth(item.text, paint, boxW)
                    shrinks++
                }
                val line = boxH / item.lines
                wrapped.forEachIndexed { index, row ->
                    val tw = paint.measureText(row)
                    val lx = if (item.centered) left + (boxW - tw) / 2f else left
                    // Ascent is negative, so this centres each row in its own line slot.
                    val baseline = y + index * line + line / 2f -
                        (paint.ascent() + paint.descent()) / 2f
                    canvasPaint.drawText(row, lx, baseline, paint)
                }
                continue
            }

            var textWidth = paint.measureText(item.text)
            if (textWidth > boxW) {
                // Scales to fit the box but never below half size; e.g. 200 px text in a 150 px
                // box scales by 0.75.
                paint.textSize = maxOf(paint.textSize * 0.5f, paint.textSize * boxW / textWidth)
                textWidth = paint.measureText(item.text)
            }
            val drawX = if (item.centered) left + (boxW - textWidth) / 2f else left
            // Baseline centered vertically in the box.
            val drawY = y + boxH / 2f - (paint.ascent() + paint.descent()) / 2f
            canvasPaint.drawText(item.text, drawX, drawY, paint)
        }

        // Wrap the inked strip back onto the original footprint and composite.
        val inkedFlat = IntArray(unwrapW * bh)
        /**
         * Pixels must be read before the bitmap is recycled.
         */
        inkedBitmap.getPixels(inkedFlat, 0, unwrapW, 0, 0, unwrapW, bh)
        inkedBitmap.recycle()
        val wrapped = PhotoCylinderResample.wrap(inkedFlat, unwrapW, bh, cylinder, x0, bw, wD)
        val result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(result)
        canvas.drawBitmap(base, 0f, 0f, null)
        /**
         * hasAlpha false writes the slice as opaque over the copied base.
         */
        canvas.drawBitmap(wrapped, 0, bw, x0, y0, bw, bh, false, null)
        return result
    }

    /**
     * Greedy word wrap to [maxWidth]; words wider than the line are split by
     * characters.
     */
    internal fun wrapToWidth(text: String, paint: Paint, maxWidth: Float): List<String> {
        // A non-positive width returns the text as a single row.
        if (maxWidth <= 0f) return listOf(text)
        val lines = mutableListOf<String>()
        var current = StringBuilder()
        fun flush() {
            if (current.isNotEmpty()) {
                lines.add(current.toString())
                current = StringBuilder()
            }
        }
        for (word in text.split(" ")) {
            val candidate = if (current.isEmpty()) word else "$current $word"
            if (paint.measureText(candidate) <= maxWidth) {
                current = StringBuilder(candidate)
                continue
            }
            flush()
            if (paint.measureText(word) <= maxWidth) {
                current = StringBuilder(word)
                continue
            }
            // Word alone exceeds the line: place it char by char.
            for (ch in word) {
                // A lone character wider than the line still takes a row by itself.
                if (current.isNotEmpty() && paint.measureText("$current$ch") > maxWidth) {
                    flush()
                }
                current.append(ch)
            }
        }
        flush()
        // Callers always get at least one row, even for empty text.
        return lines.ifEmpty { listOf(text) }
    }
}
