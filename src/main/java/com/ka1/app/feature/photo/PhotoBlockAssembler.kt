/*
 * Turns OCR lines into translation units and then turns those units plus their translations into
 * positioned OcrBlocks. units handles each quarter-turn group separately: it forms rows in turned
 * space, maps them back upright and splits paragraphs into units that carry a passthrough flag.
 * assemble flattens every unit's rows in order, computes clamped frames and free left/right space
 * per turn group, then walks the units with a running row offset to pick texts, widths and a
 * shared font height. The translation list must match units position by position.
 */
package com.ka1.app.feature.photo

/**
 * Assembly of the two geometry stages in the photo-translation pipeline.
 *
 * [units]: finds paragraphs/boundaries + merges wrapped lines (pure rules).
 * [assemble]: lays the text back out + corrects widths (makes [OcrBlock]s); there must be as many
 * translations as [units], and each is put back into its unit's rows one to one.
 */
object PhotoBlockAssembler {

    data class Unit(val rows: List<PhotoLayoutRow>, val centered: Boolean, val passthrough: Boolean) {
        /** The whole source text, joined by [PhotoLayoutPolicy.joinedText]. */
        val sourceText: String get() = PhotoLayoutPolicy.joinedText(rows.map { it.text })
    }

    fun units(lines: List<PhotoOcrLine>): List<Unit> {
        // Only turns 0, 1 and -1 are handled, in that order, so units come out grouped by turn.
        val turnsAll = listOf(0, 1, -1).filter { t -> lines.any { it.turns == t } }
        val out = arrayListOf<Unit>()
        for (t in turnsAll) {
            val turnedLines = lines
                .filter { it.turns == t }
                .map { it.copy(rect = PhotoLayoutPolicy.mapToTurned(it.rect, t)) }
            // Rows are grouped in turned space so lines are joined along their own reading axis,
            // then mapped back upright and tagged with t.
            val rows = PhotoLayoutPolicy.rows(turnedLines)
            val uprightRows = rows.map { it.copy(rect = PhotoLayoutPolicy.mapToUpright(it.rect, t), turns = t) }
            for (p in PhotoLayoutPolicy.paragraphs(uprightRows)) {
                out += PhotoLayoutPolicy.translationUnits(p.rows).map { u ->
                    Unit(u.rows, u.centered, p.isPassthrough)
                }
            }
        }
        return out
    }

    fun assemble(units: List<Unit>, translations: List<String>, quarterTurns: Int = 0): List<OcrBlock> {
        require(translations.size == units.size) { "译文条数 ${translations.size} 和单元数 ${units.size} 对不上" }
        // The flat row order follows units in order; the offset i below indexes these arrays and
        // depends on it.
        val rows = units.flatMap { it.rows }
        val frames = arrayOfNulls<PhotoLayoutRect>(rows.size)
        val rights = DoubleArray(rows.size)
        val lefts = DoubleArray(rows.size)
        for (t in listOf(0, 1, -1)) {
            val idxs = rows.indices.filter { rows[it].turns == t }
            if (idxs.isEmpty()) continue
            val turned = idxs.map { PhotoLayoutPolicy.mapToTurned(rows[it].rect, t) }
            // Clamping and the free-space scan run per turn group, so rows only constrain rows
            // with the same turns.
            val clamped = PhotoLayoutPolicy.clampVertically(turned)
            val right = PhotoLayoutPolicy.availableRight(clamped)
            val left = PhotoLayoutPolicy.availableLeft(clamped)
            for ((k, i) in idxs.withIndex()) {
                frames[i] = clamped[k]
                rights[i] = right[k]
                lefts[i] = left[k]
            }
        }
        val result = arrayListOf<OcrBlock>()
        var i = 0
        for ((ui, u) in units.withIndex()) {
            // A passthrough unit or blank translation keeps each row's source text.
            val translatedGroup = if (u.passthrough || translations[ui].isBlank()) null else translations[ui]
            val texts = when {
                translatedGroup == null -> u.rows.map { it.text }
                u.rows.size == 1 -> listOf(translatedGroup)
                else -> PhotoLayoutPolicy.splitTranslation(translatedGroup, u.rows)
            }
            val lineHeight = lineHeightFor(u.rows)
            for ((ri, row) in u.rows.withIndex()) {
                val f = i + ri
                // Rows whose turns is outside 0, 1 and -1 have no frame and fall back to their
                // mapped rect.
                val frame = frames[f] ?: PhotoLayoutPolicy.mapToTurned(row.rect, row.turns)
                val width = if (u.centered) {
                    // Centered text grows equally on both sides by the smaller margin; frame
                    // 100..200 with free space 80..260 gives inset 20 and width 140.
                    val inset = minOf(frame.left - lefts[f], rights[f] - frame.right).coerceAtLeast(0.0)
                    frame.width + 2 * inset
                } else {
                    (rights[f] - frame.left).coerceAtLeast(frame.width)
                }
                result += OcrBlock(
                    rect = PhotoLayoutPolicy.mapToUpright(frame, row.turns).toNormalized(),
                    source = row.text,
                    translated = if (ri in texts.indices) texts[ri] else row.text,
                    angle = row.angle.toFloat(),
                    quarterTurns = row.turns,
                    centered = u.centered,
                    fontHeight = lineHeight.toFloat(),
                    maxLineWidth = width.toFloat()
                )
            }
            // Advances the offset past this unit's rows.
            i += u.rows.size
        }
        return result
    }

    /**
     * Median height, taking the upper middle for even counts: heights 10, 12, 14, 20 give 14; no
     * rows give 0.
     */
    fun lineHeightFor(rows: List<PhotoLayoutRow>): Double =
        rows.map { it.rect.height }.sorted().let { if (it.isEmpty()) 0.0 else it[it.size / 2] }
}
