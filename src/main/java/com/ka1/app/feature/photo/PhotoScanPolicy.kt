package com.ka1.app.feature.photo

/*
 * PhotoScanPolicy
 *
 * OCR resolutions, probe analysis and the fidelity checks for one rotation.
 *
 * DeskewLetterTolerance: the deskewed image is kept only when it reads at least this share of the letters.
 */
object PhotoScanPolicy {
    /** OCR long-side cap: the first, probing pass. */
    const val ProbeMaxSide: Int = 1600

    /** OCR long-side cap: the actual reading. */
    const val ReadingMaxSide: Int = 3200

    const val SharpenMaxSide: Int = 4800

    /**
     * The threshold is truncated. With 15 letters first, 13.5 becomes 13, so 13 deskewed letters
     * still keep the deskew.
     */
    const val DeskewLetterTolerance = 0.90

    /** The number of letters read. */
    fun letterCount(lines: List<PhotoOcrLine>): Int =
        lines.sumOf { it.text.count { ch -> ch.isLetter() } }

    /** The image height (px) once the long side is scaled to ReadingMaxSide. */
    fun nominalReadingHeightPx(imageWidthPx: Int, imageHeightPx: Int): Double {
        val longSide = maxOf(imageWidthPx, imageHeightPx)
        // Zero or negative sizes return 0 instead of dividing by zero.
        if (longSide <= 0) return 0.0
        // Example: a 4000x3000 photo gives 3000 * 3200 / 4000 = 2400 px.
        return imageHeightPx * ReadingMaxSide.toDouble() / longSide
    }

    /**
     * Text size is judged against the scaled reading height, not the raw image height.
     */
    fun needsHigherResolution(
        lines: List<PhotoOcrLine>,
        imageWidthPx: Int,
        imageHeightPx: Int,
    ): Boolean = PhotoLayoutPolicy.textLooksSmall(
        lines,
        nominalReadingHeightPx(imageWidthPx, imageHeightPx),
    )

    /** Whether the deskew is kept: it reads at least 90% of the letters read before it. */
    fun keepsDeskew(lettersFirst: Int, lettersDeskewed: Int): Boolean =
        lettersDeskewed >= (lettersFirst * DeskewLetterTolerance).toInt()

    /** Whether the rotation is kept: it reads at least as many letters as before it. */
    fun keepsRotation(lettersRotated: Int, lettersBefore: Int): Boolean =
        lettersRotated >= lettersBefore

    /** After one try each way, the better one: of clockwise (+1) and counterclockwise (-1), more letters wins; a tie
     * goes clockwise. */
    fun preferredQuarterTurns(lettersClockwise: Int, lettersCounterClockwise: Int): Int =
        if (lettersClockwise >= lettersCounterClockwise) 1 else -1
}
