package com.ka1.app.feature.photo

import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.ceil
import kotlin.math.cos
import kotlin.math.floor
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt
import kotlin.math.sin
import kotlin.math.tan

/**
 * Local erasing in photos: wipes out strokes by mask, fills them by multigrid diffusion, then overlays nearby texture.
 */
object PhotoInpainter {

    /** Rectangular mask (normalized coordinates), rotated by `degrees` degrees about the rect's center */
    data class Mask(val rect: PhotoLayoutRect, val degrees: Double)

    var coarseMaskThreshold = 0.02f      // mask threshold after downsampling

    /** Diffusion steps per multigrid level: coarsest, middle, finest */
    data class Iterations(val coarse: Int, val mid: Int, val fine: Int)
    var iterations = Iterations(2000, 120, 24)

    /** Wipe only the ink of the strokes, not the paper. */
    var strokeOnly = true

    /** Horizontal weight of the fill diffusion; the vertical weight is 1 minus it. */
    var horizontalBias = 0.5f

    // -------------------------------------------------------------------------
    // Internal working buffers
    // -------------------------------------------------------------------------

    /** One level's working buffer: three colour planes + mask (non-zero = to fill) */
    private class Level(val w: Int, val h: Int, val planes: Array<FloatArray>, var mask: FloatArray)

    // -------------------------------------------------------------------------
    // Main entry
    // -------------------------------------------------------------------------

    class Fill(val width: Int, val height: Int, val argb: IntArray)

    var debugDump: ((String, Fill) -> Unit)? = null

    /**
     * Wipes out and fills by mask: multigrid diffusion + grain overlay; returns the fill with feathered alpha.
     * null when there are no masks, the image is too small or the mask is empty.
     */
    fun erase(
        low: IntArray, lw: Int, lh: Int,
        masks: List<Mask>,
        expand: Double = 0.25
    ): Fill? {
        // Below 4 px on either side nothing is filled; this also gives at least 16 pixels for the
        // grain window.
        if (masks.isEmpty() || lw < 4 || lh < 4) return null

        val n = lw * lh
        val maskBits = maskBitmap(masks, lw, lh, expand)
        var any = false
        for (b in maskBits) { if (b != 0.toByte()) { any = true; break } }
        if (!any) return null

        // With strokeOnly false, the whole expanded mask is filled.
        val semantic = if (strokeOnly) strokeMask(low, lw, lh, maskBits, masks, expand) else maskBits

        val planes = Array(3) { planar(low, it, n) }
        val mask = FloatArray(n) { if (semantic[it] != 0.toByte()) 1f else 0f }

        // The first level is the working resolution; each next one halves it until either side is at most 220
        val levels = ArrayList<Level>()
        val finest = Level(lw, lh, planes, mask)
        levels.add(finest)
        // Halving continues only while both sides exceed 220. For example, 1000×600 gives 500×300
        // and then 250×150, three levels in all.
        while (levels.last().w > 220 && levels.last().h > 220) {
            levels.add(downsample(levels.last()))
        }

        val coarsest = levels.last()
        // Unknown pixels at the coarsest level start from the mean of known pixels rather than the
        // ink. If no pixel is known, they keep their values.
        seedMean(coarsest)
        diffuse(coarsest, iterations.coarse)
        for (i in levels.size - 2 downTo 0) {
            val fine = levels[i]
            // Only to-fill pixels take upsampled values; known pixels keep their source colours
            // and act as the fixed boundary for diffusion.
            upsampleMasked(fine, levels[i + 1])
            diffuse(fine, if (i == 0) iterations.fine else iterations.mid)
        }

        addGrain(finest, semantic)

        val alpha = feather(finest.mask, lw, lh)
        debugDump?.let { dump ->
            dump("fill", Fill(lw, lh, IntArray(n) {
                pack(255, finest.planes[0][it], finest.planes[1][it], finest.planes[2][it])
            }))
            dump("mask", Fill(lw, lh, IntArray(n) {
                val g = if (semantic[it] != 0.toByte()) 0f else 255f
                pack(255, g, g, g)
            }))
        }
        // Alpha comes from the feathered to-fill mask, so pixels just outside it get partial alpha
        // with the filled colour.
        val argb = IntArray(n) { i ->
            pack((alpha[i] * 255f).clip255(), finest.planes[0][i], finest.planes[1][i], finest.planes[2][i])
        }
        return Fill(lw, lh, argb)
    }

    // -------------------------------------------------------------------------
    // Mask rasterization
    // -------------------------------------------------------------------------

    /** Pixel coordinates of the rect's four corners (image coordinates, y down) */
    private fun corners(m: Mask, w: Int, h: Int, expand: Double): DoubleArray {
        val cx = m.rect.midX * w
        val cy = m.rect.midY * h
        val hw = m.rect.width * w / 2
        val hh = m.rect.height * h / 2
        // Padding is expand times the shorter side and is added to both half-extents; a 100×20 px
        // rect with 0.25 gives pad 5 and a 110×30 box.
        val pad = expand * min(m.rect.width * w, m.rect.height * h)
        val ehw = hw + pad
        val ehh = hh + pad
        val rad = m.degrees * PI / 180
        val cs = cos(rad)
        val sn = sin(rad)
        val out = DoubleArray(8)
        var k = 0
        for (sy in intArrayOf(-1, 1)) {
            for (sx in intArrayOf(-1, 1)) {
                val lx = sx * ehw
                val ly = sy * ehh
                out[k++] = cx + lx * cs - ly * sn
                out[k++] = cy + lx * sn + ly * cs
            }
        }
        return out
    }

    private fun boundingBox(m: Mask, w: Int, h: Int, expand: Double): IntArray {
        val c = corners(m, w, h, expand)
        var x0 = c[0]; var y0 = c[1]; var x1 = x0; var y1 = y0
        var k = 2
        while (k < 8) {
            x0 = minOf(x0, c[k]); x1 = maxOf(x1, c[k])
            y0 = minOf(y0, c[k + 1]); y1 = maxOf(y1, c[k + 1]); k += 2
        }
        // Clamped to the image. A rectangle fully outside gives x1 < x0 or y1 < y0, so the scan
        // loops do nothing.
        return intArrayOf(
            maxOf(0, floor(x0).toInt()), minOf(w - 1, ceil(x1).toInt()),
            maxOf(0, floor(y0).toInt()), minOf(h - 1, ceil(y1).toInt())
        )
    }

    /** Mask bitmap: 0 = not masked, 0xFF = cut out; the geometry matches [corners] */
    fun maskBitmap(masks: List<Mask>, w: Int, h: Int, expand: Double): ByteArray {
        val mask = ByteArray(w * h)
        for (m in masks) {
            val cx = m.rect.midX * w
            val cy = m.rect.midY * h
            val pad = expand * min(m.rect.width * w, m.rect.height * h)
            // The extra 0.5 lets pixels whose centres sit just past the edge count; centres are
            // tested at +0.5.
            val ehw = m.rect.width * w / 2 + pad + 0.5
            val ehh = m.rect.height * h / 2 + pad + 0.5
            if (ehw <= 0 || ehh <= 0) continue
            val rad = m.degrees * PI / 180
            val cs = cos(rad)
            val sn = sin(rad)
            val bb = boundingBox(m, w, h, expand)
            var py = bb[2]
            while (py <= bb[3]) {
                val dy = py + 0.5 - cy
                val row = py * w
                var px = bb[0]
                while (px <= bb[1]) {
                    val dx = px + 0.5 - cx
                    // Rotates the offset by -degrees into the rectangle's own frame, the inverse
                    // of the rotation in corners.
                    val lx = dx * cs + dy * sn
                    val ly = -dx * sn + dy * cs
                    if (abs(lx) <= ehw && abs(ly) <= ehh) mask[row + px] = 0xFF.toByte()
                    px++
                }
                py++
            }
        }
        return mask
    }

    // -------------------------------------------------------------------------
    // Stroke semantics: decide the ink's polarity, build the stroke mask
    // -------------------------------------------------------------------------

    private class Split(
        val x0: Int, val x1: Int, val y0: Int, val y1: Int, val t: Int,
        val dark: Int, val bright: Int, val ringDark: Int, val ringBright: Int,
        val meanDark: Int, val meanBright: Int
    )

    var debugLog: ((String) -> Unit)? = null

    /**
     * Within each box, splits the text body into a dark and a bright class by the maximum between-class
     * variance threshold and decides which class is ink; each box's minority class goes into a page-wide
     * vote on the text colour. The result is dilated twice, then limited to [boxes].
     */
    fun strokeMask(
        argb: IntArray, w: Int, h: Int, boxes: ByteArray, masks: List<Mask>, expand: Double
    ): ByteArray {
        val n = w * h
        var sem = ByteArray(n)
        // The unexpanded mask: the text body itself
        val tight = maskBitmap(masks, w, h, 0.0)
        val lum = ByteArray(n)
        for (i in 0 until n) {
            val p = argb[i]
            // BT.601 luma weights give 0..255. The value is stored as a signed byte and always
            // read back with and 0xFF.
            lum[i] = ((((p ushr 16) and 0xFF) * 299 + ((p ushr 8) and 0xFF) * 587
                + (p and 0xFF) * 114) / 1000).toByte()
        }

        val splits = ArrayList<Split?>(masks.size)
        for (m in masks) {
            val bb = boundingBox(m, w, h, expand)
            val x0 = bb[0]; val x1 = bb[1]; val y0 = bb[2]; val y1 = bb[3]
            // Boxes of one column or row, or outside the image, get no split and add nothing to
            // the stroke mask.
            if (x1 <= x0 || y1 <= y0) { splits.add(null); continue }

            // Threshold t within the box (maximum between-class variance), counting only the text body
            val hist = IntArray(256)
            var cnt = 0
            for (py in y0..y1) {
                val idx = py * w
                for (px in x0..x1) {
                    if (tight[idx + px] != 0.toByte()) { hist[lum[idx + px].toInt() and 0xFF]++; cnt++ }
                }
            }
            // With fewer than 16 body pixels no threshold is taken, and the box adds nothing.
            if (cnt < 16) { splits.add(null); continue }
            var sumAll = 0L
            for (v in 0..255) sumAll += v.toLong() * hist[v]
            var best = 0.0; var t = 128
            var w0 = 0; var s0 = 0L
            // Otsu search: w0*w1*(m0-m1)² is the between-class variance times cnt². t is the last
            // grey in the dark class, so dark means v <= t. If every pixel has one grey, the loop
            // breaks at once and t stays 128.
            for (v in 0..255) {
                w0 += hist[v]; if (w0 == 0) continue
                val w1 = cnt - w0; if (w1 == 0) break
                s0 += v.toLong() * hist[v]
                val m0 = s0.toDouble() / w0
                val m1 = (sumAll - s0).toDouble() / w1
                val g = w0.toDouble() * w1 * (m0 - m1) * (m0 - m1)
                if (g > best) { best = g; t = v }
            }
            // Dark/bright counts and means within the text body; the ring the expansion adds is counted dark/bright apart
            var dark = 0; var bright = 0; var dSum = 0L; var bSum = 0L
            var rd = 0; var rb = 0
            for (py in y0..y1) {
                val idx = py * w
                for (px in x0..x1) {
                    val i = idx + px
                    if (boxes[i] == 0.toByte()) continue
                    val v = lum[i].toInt() and 0xFF
                    // Pixels inside the expanded box but outside the body are counted separately
                    // as the ring.
                    if (tight[i] == 0.toByte()) {
                        if (v <= t) rd++ else rb++
                    } else if (v <= t) { dark++; dSum += v } else { bright++; bSum += v }
                }
            }
            splits.add(Split(x0, x1, y0, y1, t, dark, bright, rd, rb,
                if (dark > 0) (dSum / dark).toInt() else 0, if (bright > 0) (bSum / bright).toInt() else 0))
        }
        val THR = 40
        // Page-wide vote: in boxes with enough contrast, the minority class is the ink
        var brightVotes = 0
        var darkVotes = 0
        for (s in splits) {
            if (s == null || s.meanBright - s.meanDark < THR) continue
            val total = s.dark + s.bright
            // A class under 40% of body pixels is the minority; with 1000 pixels, 350 bright gives
            // 3500 < 4000. Votes are weighted by the minority's pixel count.
            if (s.bright * 10 < total * 4) brightVotes += s.bright
            else if (s.dark * 10 < total * 4) darkVotes += s.dark
        }
        // This is null when no box voted; true means the page's ink is bright.
        val page = if (brightVotes + darkVotes > 0) brightVotes > darkVotes else null
        for (s in splits) {
            if (s == null) continue
            var br = s.bright
            val n0 = br + s.dark
            // Decision order: no polarity under 40 grey of contrast; then the box's own minority
            // class; then the page vote; then a ring of at least 200 pixels, where the class
            // commoner in the ring is treated as paper; last, the smaller class.
            val (pick, why) = if (s.meanBright - s.meanDark < THR) null to "对比不够"
            else if (br * 10 < n0 * 4) true to "少数"
            else if (s.dark * 10 < n0 * 4) false to "少数"
            else if (page != null) page to "页面字色"
            else if (s.ringDark + s.ringBright >= 200) (s.ringBright < s.ringDark) to "外扩边"
            else (s.bright <= s.dark) to "多数兜底"
            val log = debugLog                       // large boxes only
            if (log != null && n0 > 20000) log("stroke: box ${s.x0}-${s.x1}×${s.y0}-${s.y1} t=${s.t} 暗 ${s.dark}(边${s.ringDark} 均${s.meanDark}) 亮 ${s.bright}(边${s.ringBright} 均${s.meanBright}) 页面字色亮=$page 判法=$why 字=${pick?.let{if(it)"亮"else"暗"}?:"整框"}")
            var hit = 0
            if (pick != null) {
                for (py in s.y0..s.y1) {
                    val idx = py * w
                    for (px in s.x0..s.x1) {
                        if (boxes[idx + px] == 0.toByte()) continue
                        val v = lum[idx + px].toInt() and 0xFF
                        if (if (pick) v > s.t else v <= s.t) { sem[idx + px] = 0xFF.toByte(); hit++ }
                    }
                }
            }
            // With too few hits (or no polarity decided), the whole box is the fallback
            if (hit * 50 < n0) {
                for (py in s.y0..s.y1) {
                    val idx = py * w
                    for (px in s.x0..s.x1) {
                        if (boxes[idx + px] != 0.toByte()) sem[idx + px] = 0xFF.toByte()
                    }
                }
            }
        }
        // Dilate twice, then clip back to the expanded boxes
        sem = dilate3x3(dilate3x3(sem, w, h), w, h)
        for (i in 0 until n) { if (boxes[i] == 0.toByte()) sem[i] = 0 }
        return sem
    }

    private fun dilate3x3(src: ByteArray, w: Int, h: Int): ByteArray {
        val tmp = ByteArray(w * h)
        // A horizontal 1×3 max followed by a vertical 3×1 max equals a 3×3 max; edges clamp to the
        // border pixel.
        for (y in 0 until h) for (x in 0 until w) {
            var on = false
            for (dx in -1..1) {
                val xx = min(w - 1, max(0, x + dx))
                if (src[y * w + xx] != 0.toByte()) { on = true; break }
            }
            tmp[y * w + x] = if (on) 0xFF.toByte() else 0
        }
        val out = ByteArray(w * h)
        for (y in 0 until h) for (x in 0 until w) {
            var on = false
            for (dy in -1..1) {
                val yy = min(h - 1, max(0, y + dy))
                if (tmp[yy * w + x] != 0.toByte()) { on = true; break }
            }
            out[y * w + x] = if (on) 0xFF.toByte() else 0
        }
        return out
    }

    // -------------------------------------------------------------------------
    // Multigrid working planes
    // -------------------------------------------------------------------------

    private fun planar(src: IntArray, c: Int, n: Int): FloatArray {
        // Channel 0 is red (shift 16), 1 is green, 2 is blue; alpha is dropped.
        val shift = 16 - c * 8
        return FloatArray(n) { ((src[it] ushr shift) and 0xFF).toFloat() }
    }

    /** Bilinear scaling; a copy when the size is the same */
    fun scalePlane(src: FloatArray, w: Int, h: Int, cw: Int, ch: Int): FloatArray {
        if (w == cw && h == ch) return src.copyOf()
        val out = FloatArray(cw * ch)
        val rx = w.toDouble() / cw
        val ry = h.toDouble() / ch
        for (y in 0 until ch) {
            // Maps pixel centres; halving 10 to 5, output x=0 samples source 0.5, midway between
            // pixels 0 and 1. Out-of-range neighbours clamp to the edge.
            val sfy = (y + 0.5) * ry - 0.5
            val y0 = floor(sfy).toInt()
            val fy = (sfy - y0).toFloat()
            val y0c = min(h - 1, max(0, y0)); val y1c = min(h - 1, max(0, y0 + 1))
            val r0 = y0c * w; val r1 = y1c * w
            val orow = y * cw
            for (x in 0 until cw) {
                val sfx = (x + 0.5) * rx - 0.5
                val x0 = floor(sfx).toInt()
                val fx = (sfx - x0).toFloat()
                val x0c = min(w - 1, max(0, x0)); val x1c = min(w - 1, max(0, x0 + 1))
                val a = src[r0 + x0c]; val b = src[r0 + x1c]
                val c0 = a + (b - a) * fx
                val d = src[r1 + x0c]; val e = src[r1 + x1c]
                val c1 = d + (e - d) * fx
                out[orow + x] = c0 + (c1 - c0) * fy
            }
        }
        return out
    }

    private fun binarize(m: FloatArray, thr: Float) {
        for (i in m.indices) m[i] = if (m[i] > thr) 1f else 0f
    }

    private fun downsample(l: Level): Level {
        val nw = max(2, l.w / 2)
        val nh = max(2, l.h / 2)
        val mask = scalePlane(l.mask, l.w, l.h, nw, nh)
        // Thresholding after the bilinear shrink marks a coarse pixel as to-fill when more than 2%
        // of it was masked, so thin strokes grow rather than vanish at coarse levels.
        binarize(mask, coarseMaskThreshold)
        val planes = Array(3) { scalePlane(l.planes[it], l.w, l.h, nw, nh) }
        return Level(nw, nh, planes, mask)
    }

    /** Fills the to-fill points with the mean of the level's known points */
    private fun seedMean(l: Level) {
        val n = l.w * l.h
        var known = 0
        for (i in 0 until n) if (l.mask[i] == 0f) known++
        if (known == 0) return
        for (ch in l.planes) {
            var sum = 0.0
            for (i in 0 until n) if (l.mask[i] == 0f) sum += ch[i].toDouble()
            val mean = (sum / known).toFloat()
            for (i in 0 until n) if (l.mask[i] != 0f) ch[i] = mean
        }
    }

    /** Laplacian diffusion: changes only the to-fill area (first and last rows excepted); horizontal/vertical neighbours weighted by [horizontalBias] */
    private fun diffuse(l: Level, iters: Int) {
        val w = l.w; val h = l.h
        if (h <= 2 || w <= 2 || iters <= 0) return
        val last = (h - 1) * w
        var count = 0
        var o = w
        // Only rows 1..h-2 are collected, so i-w and i+w stay inside the array. At a row end, i-1
        // or i+1 is the edge pixel of the neighbouring row.
        while (o < last) { if (l.mask[o] != 0f) count++; o++ }
        if (count == 0) return
        val idx = IntArray(count)
        var k = 0
        o = w
        while (o < last) { if (l.mask[o] != 0f) idx[k++] = o; o++ }
        val nxt = FloatArray(count)
        // The four weights sum to 1 (2*hw + 2*hh), so each step is a weighted mean. With a bias of
        // 0.5, every neighbour gets 0.25.
        val hw = horizontalBias / 2f
        val hh = (1 - horizontalBias) / 2f
        for (ch in l.planes) {
            // New values go to nxt and are written back only after the sweep, so every point in a
            // sweep reads the previous sweep's values.
            repeat(iters) {
                for (t in 0 until count) {
                    val i = idx[t]
                    nxt[t] = hw * (ch[i - 1] + ch[i + 1]) + hh * (ch[i - w] + ch[i + w])
                }
                for (t in 0 until count) ch[idx[t]] = nxt[t]
            }
        }
    }

    /** Upsamples from the coarser level, writing only this level's to-fill area */
    private fun upsampleMasked(l: Level, c: Level) {
        val n = l.w * l.h
        for (ch in 0 until 3) {
            val a = scalePlane(c.planes[ch], c.w, c.h, l.w, l.h)
            for (i in 0 until n) if (l.mask[i] != 0f) l.planes[ch][i] = a[i]
        }
    }

    // -------------------------------------------------------------------------
    // Grain: high-frequency texture borrowed from nearby unmasked areas and overlaid
    // -------------------------------------------------------------------------

    /** Grain strength: <= 0 turns it off */
    var grainStrength = 0.6f

    /** Each to-fill point finds the nearest unmasked point vertically within [reach] and adds its high-frequency component */
    private fun addGrain(l: Level, semantic: ByteArray, reach: Int = 12) {
        val s = grainStrength
        if (s <= 0f) return
        val w = l.w; val h = l.h; val n = w * h
        val targets = IntArray(n); val srcOf = IntArray(n); var count = 0
        for (i in 0 until n) if (semantic[i] != 0.toByte()) {
            val x = i % w; val y = i / w
            var src = -1
            var r = 1
            while (r <= reach) {
                val yu = y - r
                // At each distance, upward is checked before downward, so ties go to the pixel
                // above. Points with no unmasked pixel within reach rows get no grain.
                if (yu >= 0 && semantic[yu * w + x] == 0.toByte()) { src = yu; break }
                val yd = y + r
                if (yd < h && semantic[yd * w + x] == 0.toByte()) { src = yd; break }
                r++
            }
            if (src >= 0) { targets[count] = i; srcOf[count] = src * w + x; count++ }
        }
        if (count == 0) return
        val noise = FloatArray(n)
        for (ch in l.planes) {
            // 1-D five-point moving mean; the residual is the high-frequency component
            noise.fill(0f)
            // The five-point window runs along the flat array, so near a row end it spans two
            // rows. noise[i] is ch[i] minus the mean of ch[i-2..i+2]; for example, 10,10,40,10,10
            // gives 40 - 16 = 24. The two entries at each end have no full window and stay 0, and
            // the window needs n >= 5.
            var acc = ch[0] + ch[1] + ch[2] + ch[3] + ch[4]
            noise[2] = ch[2] - acc * 0.2f
            for (x in 1..n - 5) {
                acc += ch[x + 4] - ch[x - 1]
                noise[x + 2] = ch[x + 2] - acc * 0.2f
            }
            noise[0] = 0f; noise[1] = 0f; noise[n - 2] = 0f; noise[n - 1] = 0f
            for (t in 0 until count) ch[targets[t]] += s * noise[srcOf[t]]
        }
    }

    // -------------------------------------------------------------------------
    // Edge feathering (two passes of a 3×3 box blur)
    // -------------------------------------------------------------------------

    private fun feather(mask: FloatArray, w: Int, h: Int): FloatArray {
        var cur = mask.copyOf()
        val n = w * h
        // Two 3×3 box passes make alpha ramp from 1 to 0 over about two pixels on each side of the
        // mask edge.
        repeat(2) {
            val tmp = FloatArray(n)
            for (y in 0 until h) {
                val row = y * w
                for (x in 0 until w) {
                    var s = 0f
                    for (dx in -1..1) s += cur[row + min(w - 1, max(0, x + dx))]
                    tmp[row + x] = s / 3f
                }
            }
            val out = FloatArray(n)
            for (y in 0 until h) {
                val r1 = max(0, y - 1) * w
                val r0 = y * w
                val r2 = min(h - 1, y + 1) * w
                for (x in 0 until w) out[r0 + x] = (tmp[r1 + x] + tmp[r0 + x] + tmp[r2 + x]) / 3f
            }
            cur = out
        }
        return cur
    }

    private fun intersect(a: PhotoLayoutRect, b: PhotoLayoutRect): PhotoLayoutRect {
        val left = max(a.left, b.left)
        val top = max(a.top, b.top)
        val right = min(a.right, b.right)
        val bottom = min(a.bottom, b.bottom)
        return PhotoLayoutRect(left, top, max(0.0, right - left), max(0.0, bottom - top))
    }

    private fun pack(a: Float, r: Float, g: Float, b: Float): Int =
        ((a.clip255().roundToInt() shl 24) or (r.clip255().roundToInt() shl 16)
            or (g.clip255().roundToInt() shl 8) or b.clip255().roundToInt())

    private fun pack(a: Int, r: Float, g: Float, b: Float): Int = pack(a.toFloat(), r, g, b)

    private fun Float.clip255() = if (this < 0f) 0f else if (this > 255f) 255f else this

    // -------------------------------------------------------------------------
    // Line location
    // -------------------------------------------------------------------------

    /** The unit rect, for clipping results */
    private val UnitRect = PhotoLayoutRect(0.0, 0.0, 1.0, 1.0)

    /**
     * The search region around a rect: 10% wider on each side, one height more above and below, clipped to the unit rect.
     */
    fun snapRegion(rect: PhotoLayoutRect): PhotoLayoutRect = intersect(
        PhotoLayoutRect(
            rect.left - rect.width * 0.1, rect.top - rect.height * 1.0,
            rect.width * 1.2, rect.height * 3.0),
        UnitRect)

    /**
     * In the search region's gray image, finds the ink line nearest the rect by projecting along the tilt and snaps
     * the rect to the ink; null when no fitting line is found. The result is clipped to the unit rect.
     */
    fun snapToInk(
        gray: ByteArray, cw: Int, ch: Int, region: PhotoLayoutRect, rect: PhotoLayoutRect,
        degrees: Double, pxPerUnitX: Double, pxPerUnitY: Double,
    ): PhotoLayoutRect? {
        if (rect.width <= 0.0 || rect.height <= 0.0 || region.width <= 0.0 || region.height <= 0.0) return null
        if (cw < 8 || ch < 8 || gray.size < cw * ch) return null
        val n = cw * ch
            // The 70th-percentile grey is the paper; pixels deviating past the threshold count as ink
            val sorted = IntArray(n) { gray[it].toInt() and 0xFF }
            sorted.sort()
            // The 70th-percentile grey is taken as paper. Ink is any pixel more than 40 away from
            // it in either direction, so both dark and light ink count.
            val baseline = sorted[minOf(n - 1, n * 7 / 10)]
            val ddThr = 40
            val mx = cw / 2.0
            val inkIdx = IntArray(n)
            var nInk = 0
            for (i in 0 until n) {
                if (kotlin.math.abs((gray[i].toInt() and 0xFF) - baseline) > ddThr) inkIdx[nInk++] = i
            }
            var bestH = IntArray(ch); var bestE = -1L; var bestT = 0.0
            for (d in -4..4) {                       // within ±4° of the tilt, the projection with the most energy
                val t = tan((degrees + d) * PI / 180)
                val h = IntArray(ch)
                for (k in 0 until nInk) {
                    val ii = inkIdx[k]
                    // Shears each ink pixel about the middle column by the trial slope. The sum of
                    // squared row counts peaks when text lines collapse into sharp rows.
                    val row = Math.round(ii / cw - ((ii % cw) - mx) * t).toInt()
                    if (row in 0 until ch) h[row]++
                }
                var e = 0L
                for (r0 in 0 until ch) e += h[r0].toLong() * h[r0]
                // Strict > keeps the earliest angle on ties, the one nearest -4°.
                if (e > bestE) { bestE = e; bestH = h; bestT = t }
            }
            // A line peak must hold ink from at least 4% of the columns.
            val peakThr = maxOf(1, cw * 4 / 100)
            val rowPx = rect.height * pxPerUnitY
            val lineC = (rect.midY - region.top) * pxPerUnitY
            if (rowPx <= 0.0) return null
            val lo = maxOf(0, (lineC - 0.6 * rowPx).toInt())
            val hi = minOf(ch - 1, (lineC + 0.6 * rowPx).toInt())
            if (hi < lo) return null
            // After three-point smoothing of the projection, take the peak near the expected line with the best distance-weighted score
            val sm = bestH.copyOf()
            for (r0 in 1 until maxOf(1, ch - 1))
                sm[r0] = (bestH[r0 - 1] + bestH[r0] + bestH[r0 + 1]) / 3
            // The score falls linearly with distance from the expected centre and is halved one
            // row height away. The search window is ±0.6 row heights.
            fun inkScore(r0: Int) = sm[r0] * (1 - 0.5 * kotlin.math.abs(r0 - lineC) / rowPx)
            var lineR = -1
            for (r0 in maxOf(1, lo)..minOf(ch - 2, hi)) {
                // A row must be strictly above the row before and not below the row after, so a
                // flat top picks its first row.
                if (sm[r0] > sm[r0 - 1] && sm[r0] >= sm[r0 + 1])
                    if (lineR < 0 || inkScore(r0) > inkScore(lineR)) lineR = r0
            }
            if (lineR < 0 || bestH[lineR] < peakThr) return null
            // Grow the line band up and down, bounded at 8% of the peak
            val thr = maxOf(peakThr / 2, sm[lineR] * 8 / 100)
            var top = lineR; while (top > 0 && sm[top - 1] >= thr) top--
            var bot = lineR; while (bot < ch - 1 && sm[bot + 1] >= thr) bot++
            if ((bot - top + 1) < 0.35 * rowPx || (bot - top + 1) > 1.8 * rowPx) return null
            // Count ink per column along the tilted band to find the left and right edges
            val colInk = IntArray(cw)
            for (c in 0 until cw) {
                val shift = (c - mx) * bestT
                for (r0 in top..bot) {
                    val sy = Math.round(r0 + shift).toInt()
                    if (sy in 0 until ch && kotlin.math.abs((gray[sy * cw + c].toInt() and 0xFF) - baseline) > ddThr) colInk[c]++
                }
            }
            // A column counts as ink when at least 5% of band rows, and at least one, are ink.
            val minColInk = maxOf(1, (bot - top + 1) * 5 / 100)
            var lo0 = 0; while (lo0 < cw && colInk[lo0] < minColInk) lo0++
            var hi0 = cw - 1; while (hi0 > lo0 && colInk[hi0] < minColInk) hi0--
            var left = region.left + maxOf(0, lo0 - 2) / pxPerUnitX
            var width = (hi0 - lo0 + 5) / pxPerUnitX
            // When the ink is too narrow, keep the original rect's horizontal extent
            if (hi0 - lo0 < cw * 3 / 10) {
                left = rect.left
                width = rect.width
            }
            return intersect(PhotoLayoutRect(
                left,
                region.top + (top - 1.0) / pxPerUnitY,
                width,
                (bot - top + 3.0) / pxPerUnitY), UnitRect)
    }

}
