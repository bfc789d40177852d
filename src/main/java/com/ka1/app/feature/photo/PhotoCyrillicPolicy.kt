package com.ka1.app.feature.photo

/** Whether OCR becomes available for a recognition language tag. */
object PhotoCyrillicPolicy {
    /**
     * Only Russian is bundled; tessLanguage agrees with this set.
     */
    val bundledLanguages: Set<String> = setOf("ru")

    /** The Tesseract traineddata code for Russian — the only bundled model. */
    fun tessLanguage(languageTag: String): String? =
        when (languageTag.trim().lowercase().substringBefore('-')) {
            "ru" -> "rus"
            else -> null
        }

    /**
     * Skew angle in radians, or 0 when the estimate is not finite, not
     * confident enough, or outside [MinSkewDegrees]..[MaxSkewDegrees].
     */
    fun acceptedSkewRadians(
        degrees: Float,
        confidence: Float,
        minConfidence: Float = 3.0f,
    ): Double {
        // Below the default 3.0 confidence, the angle is ignored.
        if (!degrees.isFinite() || !confidence.isFinite() || confidence < minConfidence) {
            return 0.0
        }
        val magnitude = kotlin.math.abs(degrees)
        // Sign is kept; e.g. 0.3° or 45° gives 0, -5° gives about -0.087 rad.
        return if (magnitude < MinSkewDegrees || magnitude > MaxSkewDegrees) {
            0.0
        } else {
            Math.toRadians(degrees.toDouble())
        }
    }
    const val MinSkewDegrees = 0.5f
    const val MaxSkewDegrees = 30f

    /**
     * Clamps one Tesseract line to a normalized top-left rect, or null when
     * it collapses within the image.
     */
    fun normalizedRect(
        left: Int,
        top: Int,
        right: Int,
        bottom: Int,
        widthPx: Int,
        heightPx: Int,
    ): PhotoLayoutRect? {
        if (widthPx <= 0 || heightPx <= 0) return null
        // Out-of-image coordinates are clamped, e.g. left -10 becomes 0.
        val l = left.coerceIn(0, widthPx)
        val t = top.coerceIn(0, heightPx)
        val r = right.coerceIn(0, widthPx)
        val b = bottom.coerceIn(0, heightPx)
        // Zero or negative width or height after clamping yields null.
        if (r <= l || b <= t) return null
        return PhotoLayoutRect(
            left = l.toDouble() / widthPx,
            top = t.toDouble() / heightPx,
            width = (r - l).toDouble() / widthPx,
            height = (b - t).toDouble() / heightPx,
        )
    }

    /** Keeps a line only when its confidence is finite and at least [minConfidence]. */
    fun keepsLine(confidence: Float, minConfidence: Float = 50f): Boolean =
        confidence.isFinite() && confidence >= minConfidence

    /** Trims whitespace/form-feeds; null when no alphanumeric survives. */
    fun cleanLine(raw: String): String? {
        val text = raw.trim().trim { it == '\u000C' }.trim()
        if (text.isEmpty()) return null
        // Punctuation-only lines such as "---" are dropped.
        return if (text.any { it.isLetterOrDigit() }) text else null
    }
}
