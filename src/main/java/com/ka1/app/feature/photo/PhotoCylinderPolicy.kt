package com.ka1.app.feature.photo

import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

/**
 * Detect a cylinder-like subject (bottle/can/jar) from its two side edges.
 *
 * The cylinder's left/right silhouette edges are searched outward from the text band's flanks.
 * Both sides must be present, the body must be wide enough and roughly co-centered with the text,
 * and (unless relaxed) at least one side must show shading towards its edge.
 *
 * `[gray]` is row-major at `gray[y * width + x]`, 0..255.
 */
object PhotoCylinderPolicy {
    /** Luminance gradient magnitude for a pixel to count as an edge point. */
    const val GradientThreshold = 16
    /** Minimum fraction of the scanned rows that must agree on an edge column. */
    const val MinEdgeConsistency = 0.5
    /**
     * Fraction of rows that must show cylindrical shading to accept (on at least one side).
     */
    const val MinShadingRows = 0.5
    /**
     * Minimum relative brightness drop from the body center to the band near the edge, on a row,
     * for that row to count as shaded.
     */
    const val MinShadingDrop = 0.15

    /**
     * Robust bounding band of the text rects: left/right are the 10th/90th percentile of the rect
     * edges, top/bottom the extreme rect edges. Null when there are no rects.
     */
    fun textBand(rects: List<PhotoLayoutRect>): PhotoLayoutRect? {
        if (rects.isEmpty()) return null
        val lefts = rects.map { it.left }.sorted()
        val rights = rects.map { it.right }.sorted()
        // Index size/10 drops the outermost tenth of left and right edges, e.g. 20 rects use
        // lefts[2] and rights[17]; under 10 rects this is the plain min/max.
        val left = lefts[lefts.size / 10]
        val right = rights[rights.size - 1 - rights.size / 10]
        val top = rects.minOf { it.top }
        val bottom = rects.maxOf { it.bottom }
        // Left and right come from separately sorted lists, so right can fall below left; width is
        // clamped to 0, height is not.
        return PhotoLayoutRect(left, top, max(0.0, right - left), bottom - top)
    }

    /**
     * Finds a near-vertical edge line between columns [x0] and [x1] over rows [y0]..[y1]: the
     * 3-px column bin (with its neighbours) hit by the most rows, then the outermost strong pixel
     * per row in the upper and lower half. Rejects the line when too few rows agree or when the
     * two halves' median columns differ too much (slanted line).
     */
    fun edgeLine(gray: ByteArray, width: Int, y0: Int, y1: Int, x0: Int, x1: Int, outward: Int): Edge? {
        fun strong(y: Int, x: Int): Boolean {
            val i = y * width + x
            return abs((gray[i + 1].toInt() and 0xFF) - (gray[i - 1].toInt() and 0xFF)) >= GradientThreshold
        }

        fun median(values: List<Int>): Double = values.sorted()[values.size / 2].toDouble()

        // Kept within 1..width-2 so strong() can read x-1 and x+1 on the same row.
        val xa = max(1, min(x0, x1))
        val xb = min(width - 2, max(x0, x1))
        if (xb <= xa + 6 || y1 <= y0) return null
        val binCount = (xb - xa) / 3 + 1
        val hist = IntArray(binCount)
        val rows = y1 - y0
        val rowBins = ArrayList<IntArray>(rows)
        for (y in y0 until y1) {
            // A set counts each bin once per row, so hist holds rows, not pixels.
            val set = sortedSetOf<Int>()
            for (x in xa..xb) {
                if (strong(y, x)) set.add((x - xa) / 3)
            }
            for (bin in set) hist[bin]++
            rowBins.add(set.toIntArray())
        }

        var bestCount = 0
        var bestBin = -1
        for (bin in 0 until binCount) {
            // Summing three neighbouring bins can count one row up to three times, so bestCount
            // may exceed rows; it is capped below.
            val count = hist[bin] +
                (if (bin > 0) hist[bin - 1] else 0) +
                (if (bin + 1 < binCount) hist[bin + 1] else 0)
            // Strict comparison keeps the lowest bin on ties.
            if (count > bestCount) {
                bestBin = bin
                bestCount = count
            }
        }
        if (bestBin < 0) return null
        val inliers = min(rows, bestCount).toDouble() / rows
        if (inliers < MinEdgeConsistency) return null

        val upper = ArrayList<Int>()
        val lower = ArrayList<Int>()
        val half = rows / 2
        // Window spans bins bestBin-1..bestBin+1, up to 9 columns, e.g. xa=10, bestBin=4 gives
        // 19..27.
        val lo = max(xa, xa + (bestBin - 1) * 3)
        val hi = min(xb, xa + (bestBin + 2) * 3 - 1)
        rowBins.forEachIndexed { index, bins ->
            for (bin in bins) {
                if (abs(bin - bestBin) <= 1) {
                    val y = y0 + index
                    // Scan from the outer side of the window inward for the first strong pixel.
                    var x = if (outward > 0) hi else lo
                    while (true) {
                        if (x < lo || x > hi) {
                            // lo is at least 1, so -1 never collides with a real column.
                            x = -1
                            break
                        }
                        if (strong(y, x)) break
                        x -= outward
                    }
                    if (x >= 0) {
                        if (index < half) upper.add(x) else lower.add(x)
                    }
                    // Each row contributes at most one column.
                    break
                }
            }
        }
        if (upper.isEmpty() || lower.isEmpty()) return null
        val upperX = median(upper)
        val lowerX = median(lower)
        // Allowed slant grows with height: 100 rows allow 0.14*50+3 = 10 px between the half
        // medians.
        if (abs(lowerX - upperX) > 0.14 * rows / 2 + 3) return null
        return Edge((upperX + lowerX) / 2, inliers)
    }

    /**
     * Fraction of rows in [y0]..[y1] where the band next to [edge] (on the inner side for the
     * given [outward] direction) is at least [MinShadingDrop] darker than the body center at [cx].
     */
    fun shadingRows(
        gray: ByteArray, width: Int, y0: Int, y1: Int,
        edge: Int, cx: Int, strip: Int, outward: Int,
    ): Double {
        fun med(y: Int, xFrom: Int, xTo: Int): Int {
            val a = max(0, xFrom)
            val b = min(width - 1, xTo)
            // An empty range yields 0, which the center check below skips.
            if (b < a) return 0
            val n = b - a + 1
            val values = IntArray(n) { gray[y * width + a + it].toInt() and 0xFF }
            values.sort()
            return values[n / 2]
        }

        if (y1 <= y0 || strip < 1) return 0.0
        var shaded = 0
        for (y in y0 until y1) {
            val center = med(y, cx - strip, cx + strip)
            if (center <= 0) continue
            val nearEdge = if (outward > 0) {
                val x = edge - 2
                med(y, x - strip * 2, x)
            } else {
                val x = edge + 2
                med(y, x, strip * 2 + x)
            }
            // Example: center 200, near-edge 160 gives a drop of 0.2, which counts; a brighter
            // edge gives a negative drop.
            if ((center - nearEdge).toDouble() / center >= MinShadingDrop) shaded++
        }
        // Rows skipped for a zero center still count in the denominator.
        return shaded.toDouble() / (y1 - y0)
    }

    /**
     * Per-column fraction of rows in [y0]..[y1] with a strong horizontal gradient, smoothed with a
     * 3-column box filter.
     */
    fun edgeProfile(gray: ByteArray, width: Int, height: Int, y0: Int, y1: Int): DoubleArray {
        val profile = DoubleArray(width)
        // Guards the division when y1 <= y0; columns 0 and width-1 stay 0.
        val rows = max(1, y1 - y0)
        for (x in 1 until width - 1) {
            var count = 0
            for (y in y0 until y1) {
                val i = y * width + x
                if (abs((gray[i + 1].toInt() and 0xFF) - (gray[i - 1].toInt() and 0xFF)) >= GradientThreshold) count++
            }
            profile[x] = count.toDouble() / rows
        }
        val smoothed = profile.copyOf()
        for (x in 1 until width - 1) {
            // Reads the unsmoothed profile, so earlier updates do not feed later ones.
            smoothed[x] = (profile[x - 1] + profile[x] + profile[x + 1]) / 3
        }
        return smoothed
    }

    /**
     * Analyze a photo; return the detected cylinder or null. [relaxed] lowers the text-to-body
     * width requirement and skips the shading test.
     */
    fun detect(
        gray: ByteArray, width: Int, height: Int, textBand: PhotoLayoutRect,
        relaxed: Boolean = false,
    ): PhotoCylinder? {
        // Size check keeps every gray[y * width + x] read in range.
        if (width < 32 || height < 32 || gray.size != width * height) return null
        if (textBand.width <= 0.1 || textBand.height <= 0.08) return null
        val w = width.toDouble()
        val h = height.toDouble()

        // textBand is in fractions of the image; rows are padded by 5% of the height and kept in
        // 1..height-2.
        val yTop = max(1, ((textBand.top - 0.05) * h).toInt())
        val yBot = min(height - 2, (h * (textBand.bottom + 0.05)).toInt())
        if (yBot - yTop < 16) return null
        // Search outward from the text's flanks (a cylinder's side edges bracket its label).
        val xLeftText = textBand.left * w
        val xRightText = textBand.right * w
        val textWidth = xRightText - xLeftText
        val reach = textWidth * 0.6
        val leftTextX = xLeftText.toInt()
        // Windows stop 3 px short of the text so its strokes are not taken as the edge.
        val left = edgeLine(gray, width, yTop, yBot, (xLeftText - reach).toInt(), leftTextX - 3, -1) ?: return null
        val rightTextX = xRightText.toInt()
        val right = edgeLine(gray, width, yTop, yBot, rightTextX + 3, (xRightText + reach).toInt(), 1) ?: return null

        val halfWidth = (right.x - left.x) / 2
        val cylinderCenter = (right.x + left.x) / 2
        // With width 1000 the body must be wider than 160 px.
        if (halfWidth <= 0.08 * w) return null
        if (textWidth < (if (relaxed) 0.3 else 0.45) * (right.x - left.x)) return null
        // The label is co-centered on the cylinder.
        if (abs((xLeftText + xRightText) / 2 - cylinderCenter) > 0.2 * halfWidth) return null

        // Band width is 12% of the half width, at least 2 px.
        val strip = max(2, (0.12 * halfWidth).toInt())
        val centerX = cylinderCenter.toInt()
        val shadingRowsLeft = shadingRows(gray, width, yTop, yBot, left.x.toInt(), centerX, strip, -1)
        val shadingRowsRight = shadingRows(gray, width, yTop, yBot, right.x.toInt(), centerX, strip, 1)
        if (!relaxed && max(shadingRowsLeft, shadingRowsRight) < MinShadingRows) return null

        return PhotoCylinder(cylinderCenter / w, halfWidth / w)
    }

    data class Edge(val x: Double, val inliers: Double)
}
