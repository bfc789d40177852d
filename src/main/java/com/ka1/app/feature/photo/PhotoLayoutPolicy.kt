/*
 * Turns OCR lines from a photo into reading-order rows, paragraphs and translation units, and maps
 * rects between the upright image frame, quarter-turned frames and a deskewed canvas.
 * mergeOrientations reconciles lines read in the upright pass with lines from quarter-turned
 * passes, letting a turned reading displace upright lines only when it reads more letters. rows
 * then joins lines that share a baseline, left to right, into PhotoLayoutRow values, which
 * paragraphs and translationUnits group by spacing, alignment, centring and sentence punctuation;
 * splitTranslation spreads a translated unit back over its rows. Rects are normalized to the 0..1
 * frame and go through pixel sizes wherever rotation needs the real aspect ratio. The object keeps
 * no state between calls.
 */
package com.ka1.app.feature.photo

import kotlin.math.abs
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.hypot
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt
import kotlin.math.sin

/**
 * Widens the Float fields of a NormalizedPhotoRect to Double; PhotoLayoutRect.toNormalized narrows
 * them back.
 */
internal fun NormalizedPhotoRect.toLayoutRect() = PhotoLayoutRect(left.toDouble(), top.toDouble(), width.toDouble(), height.toDouble())

/**
 * Reading order, paragraph grouping, and translation clusters for the photo reader.
 */
object PhotoLayoutPolicy {
    // A line tagged with the quarter turns it was read at. readingRect is its footprint in the
    // upright frame, so lines from different passes can be compared, while line.rect may stay in
    // the turned frame. letters counts only letter characters and decides which reading wins in
    // mergeOrientations.
    data class OrientedLine(val line: PhotoOcrLine, val turns: Int, val readingRect: PhotoLayoutRect) {
        val letters: Int get() = line.text.count(Char::isLetter)
    }

    // Placeholder that rows puts between two pieces of one row when it bridges a wide gap instead
    // of splitting the row there.
    const val BLANK: String = "___"
    // Widest gap, in median character widths, that rows will still bridge with BLANK.
    const val BLANK_MAX_CHAR_WIDTHS = 16.0
    // skewAngle returns 0 for a median tilt below this many degrees.
    const val DESKEW_THRESHOLD_DEGREES = 0.5
    const val FONT_HEIGHT_RATIO = 0.62
    // skewAngle also returns 0 for a median tilt above this many degrees.
    const val MAX_DESKEW_DEGREES = 30.0
    // textLooksSmall reports small text when the median line height is below this many image
    // pixels.
    const val SMALL_TEXT_HEIGHT_PX = 18.0

    // Characters after which preferredCut may split a translation, covering the plain space and
    // both ASCII and fullwidth punctuation.
    private val BREAKABLES = setOf(' ', '，', '。', '、', '；', '：', ',', '.', ';', ':', '！', '？', '!', '?')

    /**
     * Opposite of the nearest quarter turn of [angle] (-1, 0 or 1); half turns
     * and beyond give 0.
     */
    fun quarterTurnsOfAngle(angle: Double): Int {
        val half = Math.PI / 2
        // Rounds to the nearest multiple of a quarter turn and negates it: 1.6 rad gives
        // round(1.02) = 1, so -1; 3.2 rad gives 2, which falls to 0.
        return when (Math.round(angle / half).toInt()) {
            1 -> -1
            -1 -> 1
            else -> 0
        }
    }

    /** Rotates a normalized rect by a quarter turn within the unit frame. */
    fun mapToUpright(r: PhotoLayoutRect, quarterTurns: Int): PhotoLayoutRect = when (quarterTurns) {
        -1 -> PhotoLayoutRect(1 - r.bottom, r.left, r.height, r.width)
        // Example (0.1, 0.2, 0.3, 0.4): this case gives (0.2, 0.6, 0.4, 0.3) and the -1 case gives
        // (0.4, 0.1, 0.4, 0.3). Width and height swap, and applying 1 after -1 returns the
        // original rect, which mapToTurned relies on.
        1 -> PhotoLayoutRect(r.top, 1 - r.right, r.height, r.width)
        else -> r
    }

    // Inverse of mapToUpright: takes a rect in the upright frame back into the frame turned by
    // quarterTurns.
    fun mapToTurned(r: PhotoLayoutRect, quarterTurns: Int): PhotoLayoutRect = mapToUpright(r, -quarterTurns)

    // Treats textFrameRect as measured along the text, so for a line read at a quarter turn it
    // swaps width and height, rescales each by the pixel aspect ratio to get the real footprint
    // around the same centre, then expresses it in the turned frame. Example: in a 1000x500 px
    // frame a 0.1 x 0.04 rect (100 x 20 px) becomes a 0.02 x 0.2 footprint, which is 20 x 100 px.
    fun ownFrameRect(
        textFrameRect: PhotoLayoutRect,
        quarterTurns: Int,
        readingWidthPx: Double,
        readingHeightPx: Double,
    ): PhotoLayoutRect {
        // A line read straight already has its footprint in the image frame.
        if (quarterTurns == 0) return textFrameRect
        // Clamping to 1 px keeps the aspect-ratio divisions defined for an empty frame.
        val w = maxOf(readingWidthPx, 1.0)
        val h = maxOf(readingHeightPx, 1.0)
        val turnedWidth = textFrameRect.height * h / w
        val turnedHeight = textFrameRect.width * w / h
        return mapToTurned(
            PhotoLayoutRect(
                textFrameRect.midX - turnedWidth / 2,
                textFrameRect.midY - turnedHeight / 2,
                turnedWidth,
                turnedHeight,
            ),
            quarterTurns,
        )
    }

    // Intersection over union: 0 when the rects don't overlap, 1 when identical. Example: (0, 0,
    // 0.2, 0.1) and (0.1, 0, 0.2, 0.1) share 0.01 over a union of 0.02 + 0.02 - 0.01 = 0.03,
    // giving about 0.33.
    fun iou(a: PhotoLayoutRect, b: PhotoLayoutRect): Double {
        val left = maxOf(a.left, b.left)
        val top = maxOf(a.top, b.top)
        val right = minOf(a.right, b.right)
        val bottom = minOf(a.bottom, b.bottom)
        if (right <= left || bottom <= top) return 0.0
        val intersection = (right - left) * (bottom - top)
        return intersection / (a.width * a.height + b.width * b.height - intersection)
    }

    // Combines the upright pass with passes run on quarter-turned images into one list of
    // OrientedLine, each with its footprint in the upright frame. Upright lines are taken first;
    // turned passes can only add lines or replace upright-read ones. A line survives only if its
    // turns plus pageTurns stay within one quarter turn, so with pageTurns 1 only turns 0 and -1
    // pass.
    fun mergeOrientations(
        upright: List<PhotoOcrLine>,
        turnedPasses: List<Pair<Int, List<PhotoOcrLine>>>,
        readingWidthPx: Double,
        readingHeightPx: Double,
        pageTurns: Int = 0,
    ): List<OrientedLine> {
        // Mutated in place, so each turned line is judged against all additions and removals made
        // before it.
        val accepted = ArrayList<OrientedLine>()
        fun allowed(turns: Int) = kotlin.math.abs(pageTurns + turns) <= 1
        upright.forEach { line ->
            val turns = quarterTurnsOfAngle(line.angle)
            if (!allowed(turns)) return@forEach
            // A line read straight keeps its own rect as reading rect.
            if (turns == 0) {
                accepted += OrientedLine(line, 0, line.rect)
            } else {
                // For a line the upright pass read sideways, line.rect becomes its footprint in
                // the turned frame and its angle keeps only the residual tilt; the reading rect
                // maps that footprint back to the upright frame for comparison.
                val readingRect = ownFrameRect(line.rect, turns, readingWidthPx, readingHeightPx)
                accepted += OrientedLine(
                    line.copy(
                        rect = readingRect,
                        angle = residualAngle(line.angle),
                    ),
                    turns,
                    mapToUpright(readingRect, turns),
                )
            }
        }
        // Passes run in the order given, so a line accepted from an earlier pass blocks an
        // overlapping line from a later one through the IoU check.
        for ((turns, lines) in turnedPasses) {
            if (!allowed(turns)) continue
            val turned = lines.map { line ->
                OrientedLine(line, turns, mapToUpright(line.rect, turns))
            }
            // A turned reading replaces the upright lines it mostly covers only
            // when it reads more letters than they do together.
            turned.filter { it.letters >= 3 }.sortedByDescending { it.letters }.forEach { turnedLine ->
                if (accepted.any { iou(it.readingRect, turnedLine.readingRect) > 0.3 }) return@forEach
                // Only lines read straight (turns 0) can be covered; a line already accepted at a
                // turn is never replaced.
                val covered = accepted.indices.filter { index ->
                    val axial = accepted[index]
                    if (axial.turns != 0) return@filter false
                    val interLeft = maxOf(axial.readingRect.left, turnedLine.readingRect.left)
                    val interTop = maxOf(axial.readingRect.top, turnedLine.readingRect.top)
                    val interRight = minOf(axial.readingRect.right, turnedLine.readingRect.right)
                    val interBottom = minOf(
                        axial.readingRect.bottom,
                        turnedLine.readingRect.bottom,
                    )
                    // Coverage is measured against 60% of the upright line's own area, so a small
                    // upright fragment inside a long turned line counts as covered even though it
                    // covers little of that line.
                    interRight > interLeft && interBottom > interTop &&
                        (interRight - interLeft) * (interBottom - interTop) >=
                        axial.readingRect.width * 0.6 * axial.readingRect.height
                }
                // Example: covering upright lines with 2 and 3 letters, a turned line with 6
                // letters replaces them while one with 5 leaves them; a turned line that covers
                // nothing is always added.
                val coveredLetters = covered.sumOf { accepted[it].letters }
                if (covered.isEmpty() || turnedLine.letters > coveredLetters) {
                    // Removing from the highest index down keeps the remaining indices valid.
                    covered.sortedDescending().forEach { accepted.removeAt(it) }
                    accepted += turnedLine
                }
            }
        }
        return accepted
    }

    // Turns the four normalized corners of a possibly tilted text quad into an axis-aligned rect
    // of the quad's own size, centred on the quad, plus the text angle in radians from atan2 in
    // pixel space. Width averages the top and bottom edge lengths and height the two side lengths,
    // so a tilted line keeps its text length rather than its bounding box. Example: in a 1000x500
    // image, edges 200 px long and sides 40 px give angle 0, width 0.2 and height 0.08.
    fun lineGeometry(
        topLeft: PhotoLayoutPoint,
        topRight: PhotoLayoutPoint,
        bottomLeft: PhotoLayoutPoint,
        bottomRight: PhotoLayoutPoint,
        imageWidthPx: Double,
        imageHeightPx: Double,
    ): Pair<PhotoLayoutRect, Double> {
        // Pixel space is needed because normalized x and y use different scales; clamping to 1
        // keeps the divisions defined.
        val w = maxOf(imageWidthPx, 1.0)
        val h = maxOf(imageHeightPx, 1.0)
        fun px(p: PhotoLayoutPoint) = PhotoLayoutPoint(p.x * w, p.y * h)
        val topLeftPx = px(topLeft)
        val topRightPx = px(topRight)
        val bottomLeftPx = px(bottomLeft)
        val bottomRightPx = px(bottomRight)
        // Summing the top and bottom edge vectors averages their direction.
        val ux = (topRightPx.x - topLeftPx.x) + (bottomRightPx.x - bottomLeftPx.x)
        val uy = (topRightPx.y - topLeftPx.y) + (bottomRightPx.y - bottomLeftPx.y)
        val angle = atan2(uy, ux)
        val lineWidthPx =
            (hypot(
                topRightPx.x - topLeftPx.x,
                topRightPx.y - topLeftPx.y,
            ) +
                hypot(
                    bottomRightPx.x - bottomLeftPx.x,
                    bottomRightPx.y - bottomLeftPx.y,
                )) / 2
        val lineHeightPx =
            (hypot(
                bottomLeftPx.x - topLeftPx.x,
                bottomLeftPx.y - topLeftPx.y,
            ) +
                hypot(
                    bottomRightPx.x - topRightPx.x,
                    bottomRightPx.y - topRightPx.y,
                )) / 2
        val centerXPx = (topLeftPx.x + topRightPx.x + bottomLeftPx.x + bottomRightPx.x) / 4
        val centerYPx = (topLeftPx.y + topRightPx.y + bottomLeftPx.y + bottomRightPx.y) / 4
        return PhotoLayoutRect(
            (centerXPx - lineWidthPx / 2) / w,
            (centerYPx - lineHeightPx / 2) / h,
            lineWidthPx / w,
            lineHeightPx / h,
        ) to angle
    }

    /** Remainder of [angle] after removing the nearest multiple of a quarter turn. */
    fun residualAngle(angle: Double): Double =
        angle - Math.rint(angle / (Math.PI / 2)) * (Math.PI / 2)

    /**
     * Width-weighted median residual angle of the lines with at least three
     * visible characters, or 0 when it is outside the deskew range.
     */
    fun skewAngle(lines: List<PhotoOcrLine>): Double {
        val samples = lines
            .filter { line -> line.text.count { !it.isWhitespace() } >= 3 && line.rect.width > 0.0 }
            .map { residualAngle(it.angle) to it.rect.width }
            .sortedBy { it.first }
        if (samples.isEmpty()) return 0.0
        val totalWidth = samples.sumOf { it.second }
        var median = samples[0].first
        var cumulative = 0.0
        // Walks the angle-sorted samples until their widths reach half the total. Example: widths
        // 0.5, 0.3, 0.2 at angles -0.02, 0.01, 0.05 reach 0.5 on the first sample, so the median
        // is -0.02 rad (about 1.15 degrees, inside the range).
        for ((angle, width) in samples) {
            cumulative += width
            if (cumulative >= totalWidth / 2) {
                median = angle
                break
            }
        }
        // Residuals under DESKEW_THRESHOLD_DEGREES or over MAX_DESKEW_DEGREES give 0, the same
        // result as no skew; residualAngle never exceeds 45 degrees.
        val degrees = abs(median) * 180 / Math.PI
        if (degrees < DESKEW_THRESHOLD_DEGREES || degrees > MAX_DESKEW_DEGREES) return 0.0
        return median
    }

    /** Bounding size of a [widthPx] x [heightPx] canvas rotated by [angle]. */
    fun deskewedCanvasSize(widthPx: Double, heightPx: Double, angle: Double): Pair<Double, Double> {
        // Example: 1000x500 at 0.1 rad gives 995 + 49.9 = 1044.9 by 99.8 + 497.5 = 597.3, rounded
        // to 1045 x 597; abs gives the same size for +angle and -angle.
        val c = abs(cos(angle))
        val s = abs(sin(angle))
        return Math.rint(widthPx * c + heightPx * s) to Math.rint(widthPx * s + heightPx * c)
    }

    // Maps a normalized point of the original image into the deskewed canvas: it becomes a pixel
    // offset from the original centre, is rotated by -angle, re-centred on the deskewed canvas and
    // normalized by its size. The centre (0.5, 0.5) always maps to (0.5, 0.5).
    fun deskewPoint(
        p: PhotoLayoutPoint,
        angle: Double,
        originalW: Double,
        originalH: Double,
        deskewedW: Double,
        deskewedH: Double,
    ): PhotoLayoutPoint {
        val x = p.x * originalW - originalW / 2
        val y = p.y * originalH - originalH / 2
        val c = cos(-angle)
        val s = sin(-angle)
        return PhotoLayoutPoint(
            (x * c - y * s + deskewedW / 2) / deskewedW,
            (x * s + y * c + deskewedH / 2) / deskewedH,
        )
    }

    // Reverse direction for rects: the centre is rotated by +angle back into the original image,
    // while the rect stays axis-aligned and only its normalized size is rescaled from deskewed to
    // original pixels. Example: width 0.1 on a 1045 px deskewed canvas over a 1000 px original
    // becomes 0.1045.
    fun mapFromDeskewed(
        r: PhotoLayoutRect,
        angle: Double,
        deskewedW: Double,
        deskewedH: Double,
        originalW: Double,
        originalH: Double,
    ): PhotoLayoutRect {
        val x = r.midX * deskewedW - deskewedW / 2
        val y = r.midY * deskewedH - deskewedH / 2
        val c = cos(angle)
        val s = sin(angle)
        val width = r.width * deskewedW / originalW
        val height = r.height * deskewedH / originalH
        return PhotoLayoutRect(
            (x * c - y * s + originalW / 2) / originalW - width / 2,
            (x * s + y * c + originalH / 2) / originalH - height / 2,
            width,
            height,
        )
    }

    // Builds rows in two steps. Lines sorted by vertical centre join the newest group when their
    // centre is within 35% of the shorter height of the group's mean centre and they don't
    // horizontally overlap any member, which would mean stacked lines; heights 0.04 and 0.05 allow
    // 0.014. Each group is then read left to right: close neighbours are joined, wide gaps either
    // end the row or are bridged with BLANK.
    fun rows(lines: List<PhotoOcrLine>): List<PhotoLayoutRow> {
        if (lines.isEmpty()) return emptyList()
        val sorted = lines.sortedBy { it.rect.midY }
        val groups = mutableListOf<MutableList<PhotoOcrLine>>()
        for (line in sorted) {
            val current = groups.lastOrNull()
            val last = current?.lastOrNull()
            if (current != null && last != null) {
                val heightDistance = minOf(last.rect.height, line.rect.height) * 0.35
                val midpoint = current.sumOf { it.rect.midY } / current.size
                // Comparing with the group's mean centre rather than only its last line keeps a
                // slow vertical drift from chaining lines into one row.
                val overlap = current.any { horizontalOverlap(it.rect, line.rect) > 0.2 }
                if (!overlap && abs(line.rect.midY - midpoint) < heightDistance) {
                    current += line
                    continue
                }
            }
            // Only the newest group is tried, so a line that fails it starts a new row rather than
            // joining an older group.
            groups += mutableListOf(line)
        }
        val builtRows = ArrayList<PhotoLayoutRow>()

        fun flush(
            text: String,
            rect: PhotoLayoutRect,
            members: List<PhotoOcrLine>,
        ) {
            builtRows += PhotoLayoutRow(
                collapseSpaces(text),
                rect,
                weightedAngle(members),
            )
        }
        for (group in groups) {
            val members = group.sortedBy { it.rect.left }
            // Width per visible character is the unit for gap sizes; when no member has visible
            // text it is 0 and no gap counts as wide.
            val median = medianCharWidth(members)
            var text = members.first().text
            var rect = members.first().rect
            var rowMembers = mutableListOf(members.first())
            for (i in 1 until members.size) {
                val line = members[i]
                val gap = line.rect.left - members[i - 1].rect.right
                // Example: median 0.01 and gap 0.05 (5 widths) is wide; gaps up to 0.16 may still
                // be bridged with BLANK.
                val wideGap = median > 0 && gap > 2.5 * median
                if (wideGap) {
                    // Bridging needs all four checks: the gap within BLANK_MAX_CHAR_WIDTHS, a
                    // height ratio of at least 0.7 against the row built so far (its union rect,
                    // not only the previous line), a left side that looks like text, and a right
                    // side starting lowercase.
                    val merge = gap <= BLANK_MAX_CHAR_WIDTHS * median &&
                        similarLineHeight(rect, line.rect) &&
                        looksLikeBlankLeftSide(text) &&
                        looksLikeBlankContinuation(line.text)
                    if (merge) {
                        text += " $BLANK " + line.text
                        rect = rect.union(line.rect)
                        rowMembers += line
                    } else {
                        // flush collapses space runs and takes the width-weighted angle of only
                        // the lines that formed this row.
                        flush(text, rect, rowMembers)
                        text = line.text
                        rect = line.rect
                        rowMembers = mutableListOf(line)
                    }
                } else {
                    // Close gaps use joiner, so CJK pieces run together without a space.
                    text += joiner(text, line.text) + line.text
                    rect = rect.union(line.rect)
                    rowMembers += line
                }
            }
            flush(text, rect, rowMembers)
        }
        return builtRows
    }

    // Mean of member angles weighted by rect width, so long lines outweigh short fragments; 0 when
    // total width isn't positive. Example: 0.02 at width 0.3 and 0.08 at width 0.1 give 0.014 /
    // 0.4 = 0.035.
    fun weightedAngle(members: List<PhotoOcrLine>): Double {
        val totalWidth = members.sumOf { it.rect.width }
        if (totalWidth <= 0.0) return 0.0
        return members.sumOf { it.angle * it.rect.width } / totalWidth
    }

    // Example: heights 0.03 and 0.04 give 0.75, similar. A zero height is never similar, which
    // also keeps the division defined.
    fun similarLineHeight(a: PhotoLayoutRect, b: PhotoLayoutRect): Boolean {
        val shorter = minOf(a.height, b.height)
        val taller = maxOf(a.height, b.height)
        return shorter > 0 && shorter / taller >= 0.7
    }

    // Left of a bridged gap needs at least two non-blank characters, at least one letter, and a
    // last character that isn't numeric: "She" qualifies, "page 12" does not.
    fun looksLikeBlankLeftSide(text: String): Boolean {
        val clean = text.trim()
        if (clean.length < 2) return false
        if (!clean.any(Char::isLetter)) return false
        return !clean.last().isNumberChar()
    }

    // The right side must start with a lowercase letter, so text in scripts without case never
    // qualifies.
    fun looksLikeBlankContinuation(text: String): Boolean {
        val letter = text.trim().firstOrNull() ?: return false
        return letter.isLetter() && letter.isLowerCase()
    }

    // Overlap length as a fraction of the narrower rect, so a short rect fully under a long one
    // scores 1. Example: 0..0.4 and 0.3..0.5 overlap by 0.1 of the narrower 0.2, giving 0.5.
    fun horizontalOverlap(a: PhotoLayoutRect, b: PhotoLayoutRect): Double {
        val overlap = minOf(a.right, b.right) - maxOf(a.left, b.left)
        val minWidth = minOf(a.width, b.width)
        return if (overlap <= 0 || minWidth <= 0) 0.0 else overlap / minWidth
    }

    // Same measure on the vertical axis, relative to the shorter rect.
    fun verticalOverlap(a: PhotoLayoutRect, b: PhotoLayoutRect): Double {
        val overlap = minOf(a.bottom, b.bottom) - maxOf(a.top, b.top)
        val minHeight = minOf(a.height, b.height)
        return if (overlap <= 0 || minHeight <= 0) 0.0 else overlap / minHeight
    }

    /**
     * Shrinks each rect's vertical extent so horizontally overlapping
     * neighbours split at the midpoint of their vertical overlap. Only
     * top/bottom change; a correction that would leave less than half the
     * original height is skipped.
     */
    fun clampVertically(
        rects: List<PhotoLayoutRect>,
        gap: Double = 0.0015,
    ): List<PhotoLayoutRect> = rects.indices.map { i ->
        val rect = rects[i]
        var top = rect.top
        var bottom = rect.bottom
        for (j in rects.indices) {
            if (j == i) continue
            val other = rects[j]
            if (horizontalOverlap(rect, other) < 0.3) continue
            // Neighbour above: a rect spanning 0.10..0.14 under a neighbour ending at 0.12 gets
            // seam 0.11 and a new top of 0.11075 with the default gap. Neighbours with an equal
            // centre match neither branch and are ignored.
            if (other.midY < rect.midY) {
                val seam = (other.bottom + rect.top) / 2
                if (other.bottom > rect.top) top = maxOf(top, seam + gap / 2)
            } else if (other.midY > rect.midY) {
                val seam = (rect.bottom + other.top) / 2
                if (rect.bottom > other.top) bottom = minOf(bottom, seam - gap / 2)
            }
        }
        // Checked after all neighbours, so one deep overlap discards the corrections from every
        // neighbour of this rect.
        if (bottom - top < rect.height * 0.5) {
            rect
        } else PhotoLayoutRect(rect.left, top, rect.width, bottom - top)
    }

    /**
     * For each rect, how far right it may extend: up to [edge], stopping
     * [gap] before any vertically overlapping neighbour that starts to its
     * right, but never short of its own right edge.
     */
    fun availableRight(
        rects: List<PhotoLayoutRect>,
        edge: Double = 1.0,
        gap: Double = 0.01,
    ): List<Double> = rects.indices.map { i ->
        val rect = rects[i]
        var limit = edge
        for (j in rects.indices) {
            if (j == i) continue
            val other = rects[j]
            // A neighbour counts as to the right once its left edge is past this rect's right edge
            // minus half its height, which allows slight overlap; with right 0.5 and height 0.04
            // that means starting at 0.48 or later.
            if (other.left < rect.right - rect.height * 0.5) continue
            if (verticalOverlap(rect, other) < 0.3) continue
            limit = minOf(limit, other.left - gap)
        }
        // A neighbour starting inside the gap would put the limit below the rect's own right edge;
        // maxOf keeps the rect from shrinking.
        maxOf(limit, rect.right)
    }

    /** Mirror of [availableRight] towards the left. */
    fun availableLeft(
        rects: List<PhotoLayoutRect>,
        edge: Double = 0.0,
        gap: Double = 0.01,
    ): List<Double> = rects.indices.map { i ->
        val rect = rects[i]
        var limit = edge
        for (j in rects.indices) {
            if (j == i) continue
            val other = rects[j]
            // Mirror test: the neighbour must end before this rect's left edge plus half its
            // height.
            if (other.right > rect.left + rect.height * 0.5) continue
            if (verticalOverlap(rect, other) < 0.3) continue
            limit = maxOf(limit, other.right + gap)
        }
        minOf(limit, rect.left)
    }

    // Joins non-empty parts with joiner; skipping empties keeps stray separators out, and an
    // all-empty list gives an empty string.
    fun joinedText(parts: List<String>): String {
        var text = ""
        for (part in parts) {
            if (part.isEmpty()) continue
            if (text.isNotEmpty()) text += joiner(text, part)
            text += part
        }
        return text
    }

    /** CJK text joins without a space; everything else with one. */
    private fun joiner(before: String, after: String): String {
        // An empty side gets a space; rows later collapses repeated spaces.
        val last = before.lastOrNull() ?: return " "
        val first = after.firstOrNull() ?: return " "
        return if (last.isCJK() && first.isCJK()) "" else " "
    }

    private fun medianCharWidth(lines: List<PhotoOcrLine>): Double {
        val widths = lines.mapNotNull { line ->
            val visible = line.text.count { !it.isWhitespace() }
            if (visible > 0) line.rect.width / visible else null
        }.sorted()
        if (widths.isEmpty()) return 0.0
        // Upper median of width per visible character: 0.010, 0.012, 0.015, 0.020 give index 2, so
        // 0.015.
        return widths[widths.size / 2]
    }

    // Splitting on a single space and dropping empty pieces collapses runs of spaces and trims
    // leading and trailing ones; tabs and other whitespace stay.
    private fun collapseSpaces(text: String): String =
        text.split(" ").filter { it.isNotEmpty() }.joinToString(" ")

    // Groups rows, sorted by top, comparing each row only with the last row of the current group.
    // A row joins when the vertical gap is under 70% of the shorter height, the rows overlap by
    // less than 30% of it, the left edges or centres line up within max(1.5 x shorter height,
    // 0.02), the row doesn't start with a list marker, and neither row is passthrough.
    fun paragraphs(rows: List<PhotoLayoutRow>): List<PhotoLayoutParagraph> {
        if (rows.isEmpty()) return emptyList()
        val sorted = rows.sortedBy { it.rect.top }
        val groups = mutableListOf(mutableListOf(sorted.first()))
        for (row in sorted.drop(1)) {
            val previous = groups.last().last()
            val shorterHeight = minOf(previous.rect.height, row.rect.height)
            val verticalGap = row.rect.top - previous.rect.bottom
            val maxHorizontalDelta = maxOf(1.5 * shorterHeight, 0.02)
            val horizontallyAligned =
                abs(row.rect.left - previous.rect.left) < maxHorizontalDelta ||
                    abs(row.rect.midX - previous.rect.midX) < maxHorizontalDelta
            // Example: heights 0.03, previous bottom 0.200, next top 0.215: gap 0.015 is below
            // 0.021 and above -0.009, so the rows join if aligned within 0.045.
            val shouldJoin = verticalGap < 0.7 * shorterHeight &&
                verticalGap > -shorterHeight * 0.3 &&
                !startsWithListMarker(row.text) &&
                !isPassthrough(previous.text) &&
                !isPassthrough(row.text) &&
                horizontallyAligned
            if (shouldJoin) {
                groups.last().add(row)
            } else {
                groups += mutableListOf(row)
            }
        }
        return groups.map { members ->
            var text = ""
            // Members join in top order with joiner; unlike rows, spaces are not collapsed here.
            members.forEach { member ->
                if (text.isNotEmpty()) text += joiner(text, member.text)
                text += member.text
            }
            // Passthrough rows never join, so only a single-row paragraph can be passthrough.
            PhotoLayoutParagraph(
                members,
                members.all { isPassthrough(it.text) },
                text,
            )
        }
    }

    // Splits rows, in the order given, into consecutive runs translated together. A new unit
    // starts at a centered row and right after one, after a row narrower than 60% of the longest
    // row, and where the previous row ends a sentence and the next starts one. Because centered
    // rows always stand alone, a unit is flagged centered only when it is a single centered row.
    fun translationUnits(rows: List<PhotoLayoutRow>): List<PhotoLayoutUnit> {
        if (rows.isEmpty()) return emptyList()
        val centered = centeredFlags(rows)
        val longest = rows.maxOfOrNull { it.rect.width } ?: 0.0
        val groups = mutableListOf(mutableListOf(rows.first()))
        // Parallel to groups: the centered flag of each unit's first row.
        val groupFlags = mutableListOf(centered.first())
        for (i in 1 until rows.size) {
            val previous = rows[i - 1]
            val row = rows[i]
            // Example: with the longest row 0.8 wide, a previous row of 0.4 (below 0.48) ends the
            // unit.
            val narrowEnding = longest > 0 && previous.rect.width < longest * 0.6
            val completedStart = endsSentence(previous.text) && startsUnit(row.text)
            if (centered[i] || centered[i - 1] || narrowEnding || completedStart) {
                groups += mutableListOf(row)
                groupFlags += centered[i]
            } else {
                groups.last().add(row)
            }
        }

        return groups.indices.map { index ->
            PhotoLayoutUnit(groups[index].toList(), groupFlags[index])
        }
    }

    // Consecutive rows are grouped while each row's centre stays within 1.5 median row heights of
    // the group's mean centre; a whole group is flagged when isCenteredBlock accepts it. The
    // median is the upper one, index size/2 of the sorted heights.
    fun centeredFlags(rows: List<PhotoLayoutRow>): List<Boolean> {
        if (rows.isEmpty()) return emptyList()
        val medianHeight = rows.map { it.rect.height }.sorted()[rows.size / 2]
        val groups = mutableListOf(mutableListOf(0))
        for (i in 1 until rows.size) {
            val current = groups.last()
            val midpoint = current.sumOf { rows[it].rect.midX } / current.size
            val aligned = abs(rows[i].rect.midX - midpoint) < 1.5 * medianHeight
            if (aligned) {
                current += i
            } else {
                groups += mutableListOf(i)
            }
        }
        val flags = MutableList(rows.size) { false }
        groups.forEach { group ->
            val members = group.map { rows[it] }
            if (isCenteredBlock(members)) {
                group.forEach { index ->
                    flags[index] = true
                }
            }
        }
        return flags
    }

    // At least two rows whose left edges vary by more than two median heights while their centres
    // vary by less than 35% of that spread. Example: height 0.03, lefts 0.20..0.35 (0.15 > 0.06)
    // and centres 0.49..0.51 (0.02 < 0.0525) pass; a left-aligned block fails.
    fun isCenteredBlock(rows: List<PhotoLayoutRow>): Boolean {
        if (rows.size <= 1) return false
        val medianHeight = rows.map { it.rect.height }.sorted()[rows.size / 2]
        if (medianHeight <= 0) return false
        val centers = rows.map { it.rect.midX }
        val lefts = rows.map { it.rect.left }
        val centerSpread = centers.max() - centers.min()
        val leftSpread = lefts.max() - lefts.min()
        return leftSpread > medianHeight * 2 && centerSpread < leftSpread * 0.35
    }

    // Skips trailing closing quotes and brackets, so both done. and done.) end a sentence; colons
    // and semicolons count, in ASCII and fullwidth forms.
    fun endsSentence(text: String): Boolean {
        val clean = text.trim()
        val terminal = clean.lastOrNull { it !in "»”\"')]" } ?: return false
        return terminal in ".!?;:。！？；："
    }

    // First non-blank character uppercase, numeric, CJK, or an opening quote or bracket; a
    // lowercase start never begins a unit.
    fun startsUnit(text: String): Boolean {
        val first = text.trim().firstOrNull() ?: return false
        return first.isUpperCase() || first.isNumberChar() || first.isCJK() || first in "«“\"(（["
    }

    // Matches an optional opening parenthesis, then either one letter followed by ')' or '.', as
    // in "a)" or "(b)", or one or two number characters followed by a space, '.', ')', '、' or a
    // fullwidth full stop, as in "12. Item". Three or more digits, as in "2024 was", and digits
    // running to the end never match.
    fun startsWithListMarker(text: String): Boolean {
        val clean = text.trim()
        var index = if (clean.firstOrNull() == '(') 1 else 0
        var digitCount = 0
        while (index < clean.length && clean[index].isNumberChar()) {
            digitCount += 1
            index += 1
        }
        if (digitCount == 0) {
            return index < clean.length &&
                clean[index].isLetter() &&
                index + 1 < clean.length &&
                (clean[index + 1] == ')' || clean[index + 1] == '.')
        }
        if (digitCount > 2 || index >= clean.length) return false
        return clean[index] in " .)、．"
    }

    // Text with no letters, or only one non-blank character, such as "42" or "A", is passthrough
    // and never joins a paragraph.
    fun isPassthrough(text: String): Boolean = !text.any(Char::isLetter) ||
        text.trim().length <= 1

    /**
     * Splits a translated unit across its source rows in proportion to the
     * row weights, snapping each cut to the nearest break character within a
     * window around the proportional position.
     */
    fun splitTranslation(translated: String, rows: List<PhotoLayoutRow>): List<String> {
        // A single row gets the whole text unsplit.
        if (rows.size <= 1) return listOf(translated)
        val chars = translated.toCharArray()
        // Each row weighs at least 1, so rows without visible text still get a share and the total
        // is at least the row count.
        val totalWeight = rows.sumOf { max(it.weight, 1) }
        if (chars.size > 1 && totalWeight > 0) {
            val parts = ArrayList<String>()
            var cumulative = 0
            var start = 0
            for ((index, row) in rows.withIndex()) {
                if (index == rows.size - 1) {
                    // The last row takes whatever remains after the previous cut.
                    parts += String(chars, start, chars.size - start).trim()
                    break
                }
                cumulative += max(row.weight, 1)
                // Example: "one two three four" (18 chars) over two equal rows aims at 9; the
                // window of 2 finds a space just before position 8, giving "one two" and "three
                // four".
                val cut = preferredCut(
                    chars,
                    (cumulative.toDouble() / totalWeight * chars.size).roundToInt(),
                    start + 1,
                    chars.size - 1,
                )
                parts += String(chars, start, cut - start).trim()
                start = cut
            }
            return parts
        }
        // Text of one character or none cannot be cut; it goes whole to the first row and the
        // others get empty strings.
        return listOf(translated) + List(rows.size - 1) { "" }
    }

    /** Cut position in [lo]..[hi] nearest to [ideal] that follows a break character, else [ideal] clamped. */
    private fun preferredCut(chars: CharArray, ideal: Int, lo: Int, hi: Int): Int {
        val target = min(max(ideal, lo), hi)
        // Window is 15% of the text length, at least one character, on each side of the clamped
        // target.
        val window = max((chars.size * 0.15).toInt(), 1)
        val from = max(lo, target - window)
        val to = min(hi, target + window)
        var best = target
        var bestDistance = Int.MAX_VALUE
        for (cut in from..to) {
            // A cut is valid when the character just before it is breakable; on equal distance the
            // earlier cut wins because only a strictly smaller distance replaces best.
            if (chars[cut - 1] in BREAKABLES) {
                val distance = abs(cut - target)
                if (distance < bestDistance) {
                    best = cut
                    bestDistance = distance
                }
            }
        }
        return best
    }

    // Upper median pixel height of lines with at least three visible characters, against
    // SMALL_TEXT_HEIGHT_PX; fewer than two such lines give false. Example: a 1000 px image with
    // heights 0.012, 0.015, 0.020 gives 12, 15, 20 px and a median of 15, small.
    fun textLooksSmall(lines: List<PhotoOcrLine>, imageHeightPx: Double): Boolean {
        val heights = lines
            .filter { line -> line.text.count { !it.isWhitespace() } >= 3 }
            .map { it.rect.height * imageHeightPx }
            .sorted()
        if (heights.size < 2) return false
        return heights[heights.size / 2] < SMALL_TEXT_HEIGHT_PX
    }

    // True when at least 60% of lines with three or more visible characters look vertical: tilted
    // more than 60 degrees either way, or with an angle of exactly 0 and a rect over 1.6 times
    // taller than wide. Fewer than two such lines give false; 3 of 5 is exactly 0.6 and counts.
    fun textOrientationLooksVertical(lines: List<PhotoOcrLine>): Boolean {
        val candidates = lines.filter { line -> line.text.count { !it.isWhitespace() } >= 3 }
        if (candidates.size < 2) return false
        val vertical = candidates.count {
            abs(it.angle) > Math.PI / 3 ||
                (it.angle == 0.0 && it.rect.height > it.rect.width * 1.6)
        }
        return vertical.toDouble() / candidates.size >= 0.6
    }

    // Unicode number categories: decimal digits, letter numbers such as Roman numeral characters,
    // and other numbers such as superscripts. getType returns an Int, narrowed to Byte to compare
    // with the Byte category constants.
    fun Char.isNumberChar(): Boolean {
        val type = Character.getType(this).toByte()
        return type == Character.DECIMAL_DIGIT_NUMBER ||
            type == Character.LETTER_NUMBER ||
            type == Character.OTHER_NUMBER
    }

    /** CJK ideographs, kana, Hangul syllables, CJK punctuation and fullwidth forms. */
    fun Char.isCJK(): Boolean =
        this in '\u4e00' until '\ua000' ||
            this in '\u3400' until '\u4dc0' ||
            this in '\u3040' until '\u3100' ||
            this in '\uac00' until '\ud7a4' ||
            this in '\u3000' until '\u3040' ||
            this in '\uff00' until '\ufff0'
}
