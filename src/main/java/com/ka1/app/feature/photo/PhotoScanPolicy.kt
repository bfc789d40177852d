package com.ka1.app.feature.photo

/*
 * PhotoScanPolicy
 *
 * OCR 分辨率、探测分析与一次旋转的保真判定。
 *
 * DeskewLetterTolerance：矫正后识别到的字母不少于此比例才保留矫正图。
 */
object PhotoScanPolicy {
    /** OCR 最大边上限：首轮探测。 */
    const val ProbeMaxSide: Int = 1600

    /** OCR 最大边上限：正式识别。 */
    const val ReadingMaxSide: Int = 3200

    const val SharpenMaxSide: Int = 4800

    /**
     * The threshold is truncated. With 15 letters first, 13.5 becomes 13, so 13 deskewed letters
     * still keep the deskew.
     */
    const val DeskewLetterTolerance = 0.90

    /** 识别到的字母数。 */
    fun letterCount(lines: List<PhotoOcrLine>): Int =
        lines.sumOf { it.text.count { ch -> ch.isLetter() } }

    /** 长边按 ReadingMaxSide 缩放后的图片高度（像素）。 */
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

    /** 矫正是否保留：识别到的字母不少于矫正前的 90%。 */
    fun keepsDeskew(lettersFirst: Int, lettersDeskewed: Int): Boolean =
        lettersDeskewed >= (lettersFirst * DeskewLetterTolerance).toInt()

    /** 旋转是否保留：旋转后识别到的字母不少于旋转前。 */
    fun keepsRotation(lettersRotated: Int, lettersBefore: Int): Boolean =
        lettersRotated >= lettersBefore

    /** 两边各试一轮后择优：顺时针（+1）与逆时针（-1）中字母数高者胜；平局
     * 取顺时针。 */
    fun preferredQuarterTurns(lettersClockwise: Int, lettersCounterClockwise: Int): Int =
        if (lettersClockwise >= lettersCounterClockwise) 1 else -1
}
