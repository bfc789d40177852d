package com.ka1.app.photo

import com.ka1.app.feature.photo.PhotoBlockAssembler
import com.ka1.app.feature.photo.PhotoCylinderPolicy
import com.ka1.app.feature.photo.PhotoDocEntryKind
import com.ka1.app.feature.photo.PhotoDocumentKind
import com.ka1.app.feature.photo.PhotoDocumentPolicy
import com.ka1.app.feature.photo.PhotoLayoutRect
import com.ka1.app.feature.photo.PhotoOcrLine
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test

class PhotoRulesTest {
    /**
     * A bright can darkening only close to its silhouette: the shading is found next to the body
     * edges, not next to the label's text flanks, where the body is evenly lit.
     */
    @Test
    fun cylinderShadingIsMeasuredAtTheBodyEdges() {
        val w = 1000
        val h = 400
        val gray = ByteArray(w * h) { i ->
            val x = i % w
            val fromEdge = minOf(x - 200, 800 - x)
            when {
                fromEdge < 0 -> 0
                fromEdge < 90 -> 220 - 140 * (90 - fromEdge) / 90
                else -> 220
            }.toByte()
        }
        val label = PhotoLayoutRect(0.3, 0.3, 0.4, 0.4)
        val can = PhotoCylinderPolicy.detect(gray, w, h, label)
        assertNotNull(can)
        assertEquals(0.5, can!!.cx, 0.01)
        assertEquals(0.3, can.r, 0.01)
        val flat = ByteArray(w * h) { i -> (if (i % w in 200 until 800) 220 else 0).toByte() }
        assertNull(PhotoCylinderPolicy.detect(flat, w, h, label))
    }

    /** Rows standing side by side make a grid read left to right; marked units make a list. */
    @Test
    fun documentGroupsGridsAndLists() {
        fun line(text: String, left: Double, top: Double) = PhotoOcrLine(text, PhotoLayoutRect(left, top, 0.2, 0.04))
        val grid = PhotoDocumentPolicy.build(
            PhotoBlockAssembler.units(listOf(line("Milk", 0.1, 0.1), line("Brot", 0.6, 0.1), line("Eggs", 0.1, 0.3), line("Salz", 0.6, 0.3))),
        )
        assertEquals(PhotoDocumentKind.Grid, grid.kind)
        assertEquals(2, grid.columns)
        assertEquals(listOf(PhotoDocEntryKind.GridRow, PhotoDocEntryKind.GridRow), grid.entries.map { it.kind })
        val list = PhotoDocumentPolicy.build(
            PhotoBlockAssembler.units(listOf(line("1. Milk", 0.1, 0.1), line("2. Bread", 0.1, 0.3), line("3. Eggs", 0.1, 0.5))),
        )
        assertEquals(PhotoDocumentKind.List, list.kind)
        assertEquals(listOf(listOf(0), listOf(1), listOf(2)), list.entries.map { it.rows })
    }
}
