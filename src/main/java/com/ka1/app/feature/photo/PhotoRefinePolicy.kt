package com.ka1.app.feature.photo

/**
 * Pure geometry and configuration of precise refinement (精准翻译), with no Android
 * dependencies: the crop rect, the mapping into and out of the crop, the permille box
 * conversions, the upload-size constants, and the HTTP-status → message mapping.
 */
object PhotoRefinePolicy {
    /** Padding around the content's bounding box, in median line-heights. */
    const val CropPaddingLineHeights = 2.0

    /** Long edge the crop is downscaled to before upload. */
    const val UploadMaxSide = 3200

    /** JPEG quality of the upload copy. */
    const val UploadJpegQuality = 85

    /**
     * The crop: the union of [rows], grown on every side by [CropPaddingLineHeights] × the
     * median row height, clipped to the page. Empty input yields the full page.
     */
    fun cropRect(rows: List<PhotoLayoutRect>): PhotoLayoutRect {
        // With no rows, the crop is the whole page, so intoCrop and outOfCrop leave boxes
        // unchanged.
        if (rows.isEmpty()) return PhotoLayoutRect(0.0, 0.0, 1.0, 1.0)
        val left = rows.minOf { it.left }
        val top = rows.minOf { it.top }
        val right = rows.maxOf { it.right }
        val bottom = rows.maxOf { it.bottom }
        // For an even count this takes the upper middle. Heights [0.02, 0.03, 0.04, 0.05] give
        // index 2, so 0.04 and a padding of 0.08.
        val medianHeight = rows.map { it.height }.sorted()[rows.size / 2]
        val padding = CropPaddingLineHeights * medianHeight
        val paddedLeft = (left - padding).coerceAtLeast(0.0)
        val paddedTop = (top - padding).coerceAtLeast(0.0)
        val paddedRight = (right + padding).coerceAtMost(1.0)
        val paddedBottom = (bottom + padding).coerceAtMost(1.0)
        // The sizes are clamped at zero, so rows lying outside the page yield an empty crop rather
        // than a negative one.
        return PhotoLayoutRect(
            paddedLeft, paddedTop,
            (paddedRight - paddedLeft).coerceAtLeast(0.0),
            (paddedBottom - paddedTop).coerceAtLeast(0.0),
        )
    }

    /** An original-page rect (ratios) into the crop's own normalized space. */
    fun intoCrop(rect: PhotoLayoutRect, crop: PhotoLayoutRect): PhotoLayoutRect {
        // A zero-size crop would divide by zero, so the rect passes through in page ratios
        // instead.
        if (crop.width <= 0.0 || crop.height <= 0.0) return rect
        return PhotoLayoutRect(
            (rect.left - crop.left) / crop.width,
            (rect.top - crop.top) / crop.height,
            rect.width / crop.width,
            rect.height / crop.height,
        )
    }

    /** Inverse of [intoCrop]: a crop-normalized box back into original-page ratios (shift + scale). */
    fun outOfCrop(rect: PhotoLayoutRect, crop: PhotoLayoutRect): PhotoLayoutRect {
        return PhotoLayoutRect(
            crop.left + rect.left * crop.width,
            crop.top + rect.top * crop.height,
            rect.width * crop.width,
            rect.height * crop.height,
        )
    }

    /**
     * A permille box ([x, y, w, h], ×1000) → ratios; null unless it has exactly four values.
     */
    fun boxFromPermille(box: List<Double>): PhotoLayoutRect? = if (box.size == 4) {
        // For example, [100, 200, 300, 50] becomes 0.1, 0.2, 0.3, 0.05.
        PhotoLayoutRect(box[0] / 1000.0, box[1] / 1000.0, box[2] / 1000.0, box[3] / 1000.0)
    } else {
        null
    }

    /**
     * A ratio rect → permille box ([x, y, w, h]), each value truncated to an integer.
     */
    fun boxToPermille(rect: PhotoLayoutRect): List<Int> = listOf(
        (rect.left * 1000).toInt(),
        (rect.top * 1000).toInt(),
        (rect.width * 1000).toInt(),
        (rect.height * 1000).toInt(),
    )

    /**
     * A returned permille box, relative to the crop, → a ratio rect in the original page:
     *
     * 1. crop-normalized = permille / 1000 ([boxFromPermille]);
     * 2. into page ratios ([outOfCrop]);
     * 3. back through the deskew ([PhotoLayoutPolicy.mapFromDeskewed]).
     *
     * `skew == 0` skips step 3; null when the box is malformed.
     */
    fun extraRectToOriginal(
        permille: List<Double>,
        crop: PhotoLayoutRect,
        skew: Double,
        deskewedW: Double,
        deskewedH: Double,
        originalW: Double,
        originalH: Double,
    ): PhotoLayoutRect? {
        val cropNormalized = boxFromPermille(permille) ?: return null
        val inOriginal = outOfCrop(cropNormalized, crop)
        // With no skew, crop-relative page ratios are already original ratios, and the size
        // arguments are not read.
        if (skew == 0.0) return inOriginal
        return PhotoLayoutPolicy.mapFromDeskewed(
            inOriginal, skew, deskewedW, deskewedH, originalW, originalH,
        )
    }

    /**
     * Original-page ratios → deskewed-page ratios: the center is mapped with
     * [PhotoLayoutPolicy.deskewPoint] and the size is rescaled by the original/deskewed
     * dimensions. Returns [rect] unchanged when there is no skew or the deskewed size is not
     * positive.
     */
    fun intoDeskewedFrame(
        rect: PhotoLayoutRect,
        g: PhotoScanGeometry,
    ): PhotoLayoutRect {
        // This guard keeps the size rescaling below from dividing by zero.
        if (g.skew == 0.0 || g.deskewedWidth <= 0.0 || g.deskewedHeight <= 0.0) return rect
        val center = PhotoLayoutPolicy.deskewPoint(
            PhotoLayoutPoint(rect.midX, rect.midY),
            g.skew,
            g.originalWidth,
            g.originalHeight,
            g.deskewedWidth,
            g.deskewedHeight,
        )
        // For example, width 0.1 with original 1000 and deskewed 1250 gives 0.08.
        val width = rect.width * g.originalWidth / g.deskewedWidth
        val height = rect.height * g.originalHeight / g.deskewedHeight
        // Only the center is mapped, so the result stays axis-aligned around it.
        return PhotoLayoutRect(center.x - width / 2.0, center.y - height / 2.0, width, height)
    }

    /**
     * HTTP status → user-facing message. A non-blank server message wins; otherwise the known
     * statuses, else a message with the bare code.
     */
    fun messageForStatus(code: Int, serverMessage: String?): String {
        // A blank or whitespace-only server message is ignored and falls through to the status
        // table.
        serverMessage?.takeIf { it.isNotBlank() }?.let { return it }
        return when (code) {
            401 -> "登录后才能用精准翻译"
            402 -> "译点不足，请先购买"
            429 -> "操作过于频繁，请稍后再试"
            503 -> "精准翻译暂未开放"
            else -> "精准翻译失败($code)"
        }
    }
}
