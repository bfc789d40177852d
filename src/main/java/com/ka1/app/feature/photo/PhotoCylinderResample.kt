package com.ka1.app.feature.photo

/**
 * Pixel resampling between the curved page and its unwrapped flat strip.
 * All functions take a flat ARGB_8888 pixel array; callers own Bitmap lifecycle.
 */
object PhotoCylinderResample {
    /**
     * Source slice ([sw] x [sh], starting at source column [x0] of an image
     * [imageWidth] px wide) -> unwrapped strip [uw] x [sh]. Columns are
     * linearly interpolated.
     */
    fun unwrap(
        src: IntArray,
        sw: Int,
        sh: Int,
        cylinder: PhotoCylinder,
        x0: Int,
        imageWidth: Double,
        uw: Int,
    ): IntArray {
        val out = IntArray(uw * sh)
        for (w in 0 until uw) {
            // Maps the strip column to a normalized source x, then to a slice-local column.
            val unit = w / imageWidth
            val srcX = cylinder.wrap(unit) * imageWidth - x0
            // Columns outside the slice repeat the edge column.
            val clamped = srcX.coerceIn(0.0, (sw - 1).toDouble())
            val x0i = clamped.toInt()
            // On the last column both taps are the same pixel.
            val x1i = minOf(sw - 1, x0i + 1)
            val tx = (clamped - x0i).toFloat()
            for (y in 0 until sh) {
                val row = y * sw
                out[y * uw + w] = lerpArgb(src[row + x0i], src[row + x1i], tx)
            }
        }
        return out
    }

    /**
     * Inverse: unwrapped strip ([uw] x [sh]) -> [sw] x [sh] slice at source
     * columns [x0 .. x0+sw) of the image. Columns are linearly interpolated.
     */
    fun wrap(
        flat: IntArray,
        uw: Int,
        sh: Int,
        cylinder: PhotoCylinder,
        x0: Int,
        sw: Int,
        imageWidth: Double,
    ): IntArray {
        val out = IntArray(sw * sh)
        for (x in 0 until sw) {
            // Image-space column of this slice pixel, mapped into the strip.
            val unit = (x0 + x) / imageWidth
            val srcX = cylinder.unwrap(unit) * imageWidth
            val clamped = srcX.coerceIn(0.0, (uw - 1).toDouble())
            val x0i = clamped.toInt()
            val x1i = minOf(uw - 1, x0i + 1)
            val tx = (clamped - x0i).toFloat()
            for (y in 0 until sh) {
                val row = y * uw
                out[y * sw + x] = lerpArgb(flat[row + x0i], flat[row + x1i], tx)
            }
        }
        return out
    }

    /**
     * Blends each channel, alpha included, truncating toward a; e.g. 0x00 to 0xFF at t 0.5 gives
     * 0x7F.
     */
    fun lerpArgb(a: Int, b: Int, t: Float): Int {
        if (t <= 0f) return a
        if (t >= 1f) return b
        var result = 0
        for (shift in intArrayOf(24, 16, 8, 0)) {
            val av = (a ushr shift) and 0xFF
            val bv = (b ushr shift) and 0xFF
            // Keeps each channel within 0..255 before packing.
            result = result or ((av + ((bv - av) * t).toInt()).coerceIn(0, 255) shl shift)
        }
        return result
    }
}
