package com.ka1.app.feature.photo

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import com.ka1.app.core.Lang
import com.ka1.app.translate.MlKitTranslator
import java.io.ByteArrayOutputStream
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The photo reader on the device: decode, OCR with [PhotoTesseract] at probe and then reading
 * resolution (with a sideways pass and a deskew pass when the page asks for them), layout, the
 * source language from what was read, translation per unit, and the document the panel groups by.
 */
internal class TesseractPhotoPipeline(
    private val context: Context,
    private val translator: MlKitTranslator,
) : PhotoPipeline {

    private class Scan(val lines: List<PhotoOcrLine>, val geometry: PhotoScanGeometry)

    override suspend fun process(request: PhotoRequest): PhotoPipelineResult = withContext(Dispatchers.Default) {
        val original = request.uri?.let { decodePhotoBitmap(context, it) } ?: throw IOException("图片读取失败")
        try {
            val preferred = Lang.byCode(request.sourceLanguage)
            // Auto-detect reads every script at once; a chosen source reads its own script beside Latin.
            val tess = if (request.autoDetectSource) everyModel else {
                listOfNotNull(preferred?.let { tessLanguage(it.code) }, "eng").distinct().joinToString("+")
            }
            val scan = scan(original, tess)
            val source = PhotoLanguagePolicy.resolveSource(
                hypotheses(scan.lines, preferred),
                Lang.entries.filter { it.code in sourceCodes }.toSet(),
                preferred,
                request.autoDetectSource,
            ) { preferred ?: Lang.EN }
            val to = Lang.byCode(request.targetLanguage) ?: Lang.ZH
            val target = PhotoLanguagePolicy.resolveTarget(source, preferred ?: source, to, request.autoDetectSource)
            val units = PhotoBlockAssembler.units(scan.lines)
            val translations = units.map { if (it.passthrough) "" else translator.translate(it.sourceText, source, target) }
            PhotoPipelineResult(
                blocks = PhotoBlockAssembler.assemble(units, translations),
                imageSize = PhotoSize(original.width.toFloat(), original.height.toFloat()),
                detectedSourceLanguage = source.code,
                document = PhotoDocumentPolicy.build(units),
                geometry = scan.geometry,
                sourceLanguage = source.code,
                targetLanguage = target.code,
                gray = gray(original),
            )
        } finally {
            original.recycle()
        }
    }

    override suspend fun refineBase(request: PhotoRequest): Bitmap? = request.uri?.let { decodePhotoBitmap(context, it) }

    /** The deskewed page cropped to the rows (PhotoRefinePolicy.cropRect), long side ≤ 3200, JPEG 85. */
    override suspend fun prepareRefine(
        request: PhotoRequest,
        geometry: PhotoScanGeometry,
        rows: List<PhotoLayoutRect>,
    ): PhotoRefinePayload? {
        val original = request.uri?.let { decodePhotoBitmap(context, it) } ?: return null
        val page = if (geometry.skew == 0.0) original else deskew(original, geometry.skew).also { original.recycle() }
        val crop = PhotoRefinePolicy.cropRect(rows.map { PhotoRefinePolicy.intoDeskewedFrame(it, geometry) })
        val x = (crop.left * page.width).toInt().coerceIn(0, page.width - 1)
        val y = (crop.top * page.height).toInt().coerceIn(0, page.height - 1)
        val cut = Bitmap.createBitmap(
            page, x, y,
            (crop.width * page.width).toInt().coerceIn(1, page.width - x),
            (crop.height * page.height).toInt().coerceIn(1, page.height - y),
        )
        val upload = scaled(cut, PhotoRefinePolicy.UploadMaxSide)
        val jpeg = ByteArrayOutputStream().also { upload.compress(Bitmap.CompressFormat.JPEG, PhotoRefinePolicy.UploadJpegQuality, it) }
        return PhotoRefinePayload(jpeg.toByteArray(), upload.width, upload.height, crop)
    }

    private suspend fun scan(original: Bitmap, tess: String): Scan {
        var base = scaled(original, PhotoScanPolicy.ProbeMaxSide)
        var lines = read(base, tess)
        if (PhotoScanPolicy.needsHigherResolution(lines, original.width, original.height)) {
            val reading = scaled(original, PhotoScanPolicy.ReadingMaxSide)
            if (reading !== base) {
                base = reading
                lines = read(base, tess)
            }
        }
        val w = base.width.toDouble()
        val h = base.height.toDouble()
        // Sideways text: read the page turned both ways; the better turn replaces the lines it covers.
        // A turn or straightening that fails reads nothing, and the upright reading stays.
        if (PhotoLayoutPolicy.textOrientationLooksVertical(lines)) {
            val clockwise = applyMutation({ rotated(it, 90f) }, base)?.let { read(it, tess) }.orEmpty()
            val counter = applyMutation({ rotated(it, -90f) }, base)?.let { read(it, tess) }.orEmpty()
            val turns = PhotoScanPolicy.preferredQuarterTurns(
                PhotoScanPolicy.letterCount(clockwise), PhotoScanPolicy.letterCount(counter),
            )
            val turned = if (turns == 1) clockwise else counter
            if (PhotoScanPolicy.keepsRotation(PhotoScanPolicy.letterCount(turned), PhotoScanPolicy.letterCount(lines))) {
                lines = PhotoLayoutPolicy.mergeOrientations(lines, listOf(turns to turned), w, h)
                    .map { it.line.copy(rect = it.readingRect, turns = it.turns) }
                return Scan(lines, PhotoScanGeometry(quarterTurns = turns, originalWidth = w, originalHeight = h))
            }
        }
        // A tilted page is read again straightened, and kept when that reads about as many letters.
        val skew = measurePageSkew(base)
        val straight = if (skew == 0.0) null else applyMutation({ deskew(it, skew) }, base)
        if (straight != null) {
            val dw = straight.width.toDouble()
            val dh = straight.height.toDouble()
            val read = read(straight, tess)
            if (PhotoScanPolicy.keepsDeskew(PhotoScanPolicy.letterCount(lines), PhotoScanPolicy.letterCount(read))) {
                lines = read.map { it.copy(rect = PhotoLayoutPolicy.mapFromDeskewed(it.rect, skew, dw, dh, w, h), angle = skew) }
                return Scan(lines, PhotoScanGeometry(skew, 0, dw, dh, w, h))
            }
        }
        return Scan(lines, PhotoScanGeometry(originalWidth = w, originalHeight = h))
    }

    /**
     * Tesseract spaces Chinese and Japanese words apart when it reads with several models; they join again as rows
     * do. Korean writes spaces between its words, so a Hangul line keeps them.
     */
    private fun read(bitmap: Bitmap, tess: String): List<PhotoOcrLine> = PhotoTesseract.recognize(context, bitmap, tess)
        .map { line ->
            if (line.text.any { it in hangul }) line else line.copy(text = PhotoLayoutPolicy.joinedText(line.text.split(' ')))
        }

    /** Letters by script stand in for language identification, one language for each script the OCR reads. */
    private fun hypotheses(lines: List<PhotoOcrLine>, preferred: Lang?): List<PhotoLanguageHypothesis> {
        val text = lines.joinToString(" ") { it.text }
        fun of(script: Lang.Script, fallback: Lang) = preferred?.takeIf { it.script == script } ?: fallback
        fun count(range: CharRange) = text.count { it in range }.toFloat()
        // As Lang.detect has it, any kana makes the ideographs Japanese.
        val kana = count('\u3040'..'\u30ff')
        val han = count('\u4e00'..'\u9fff')
        return listOf(
            PhotoLanguageHypothesis(of(Lang.Script.CYRILLIC, Lang.RU), count('Ѐ'..'ӿ')),
            PhotoLanguageHypothesis(of(Lang.Script.LATIN, Lang.EN), text.count { it.isLetter() && it.code < 0x250 }.toFloat()),
            PhotoLanguageHypothesis(Lang.ZH, if (kana > 0) 0f else han),
            PhotoLanguageHypothesis(Lang.JA, if (kana > 0) kana + han else 0f),
            PhotoLanguageHypothesis(Lang.KO, count(hangul)),
            PhotoLanguageHypothesis(of(Lang.Script.DEVANAGARI, Lang.HI), count('\u0900'..'\u097f')),
        )
    }

    /** The page rotated by -skew about its centre onto a white canvas that holds all of it. */
    private fun deskew(bitmap: Bitmap, skew: Double): Bitmap {
        val w = bitmap.width.toDouble()
        val h = bitmap.height.toDouble()
        val (dw, dh) = PhotoLayoutPolicy.deskewedCanvasSize(w, h, skew)
        val out = Bitmap.createBitmap(dw.toInt().coerceAtLeast(1), dh.toInt().coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        out.eraseColor(Color.WHITE)
        val matrix = Matrix().apply {
            postTranslate((-w / 2).toFloat(), (-h / 2).toFloat())
            postRotate(Math.toDegrees(-skew).toFloat())
            postTranslate((dw / 2).toFloat(), (dh / 2).toFloat())
        }
        Canvas(out).drawBitmap(bitmap, matrix, Paint(Paint.FILTER_BITMAP_FLAG))
        return out
    }

    private fun rotated(bitmap: Bitmap, degrees: Float): Bitmap =
        Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, Matrix().apply { postRotate(degrees) }, true)

    private fun scaled(bitmap: Bitmap, maxSide: Int): Bitmap {
        val scale = maxSide.toDouble() / maxOf(bitmap.width, bitmap.height)
        if (scale >= 1.0) return bitmap
        return Bitmap.createScaledBitmap(
            bitmap, (bitmap.width * scale).toInt().coerceAtLeast(1), (bitmap.height * scale).toInt().coerceAtLeast(1), true,
        )
    }

    /** Luminance (299/587/114) at PhotoCylinderDetectMaxSide for the curved-label detection. */
    private fun gray(bitmap: Bitmap): PhotoGrayImage {
        val small = scaled(bitmap, PhotoCylinderDetectMaxSide)
        val argb = IntArray(small.width * small.height)
        small.getPixels(argb, 0, small.width, 0, 0, small.width, small.height)
        val pixels = ByteArray(argb.size) {
            val v = argb[it]
            ((((v ushr 16) and 0xFF) * 299 + ((v ushr 8) and 0xFF) * 587 + (v and 0xFF) * 114) / 1000).toByte()
        }
        return PhotoGrayImage(pixels, small.width, small.height)
    }

    companion object {
        /** The traineddata (packed by app/aapt.sh) that reads a language's script; Cyrillic only where bundled. */
        private fun tessLanguage(code: String): String? = when (PhotoOcrPolicy.scriptForLanguageTag(code)) {
            PhotoOcrScript.Latin -> "eng"
            PhotoOcrScript.Cyrillic -> PhotoCyrillicPolicy.tessLanguage(code)
            PhotoOcrScript.Chinese -> "chi_sim"
            PhotoOcrScript.Japanese -> "jpn"
            PhotoOcrScript.Korean -> "kor"
            PhotoOcrScript.Devanagari -> "hin"
            null -> null
        }

        private val hangul = '\uac00'..'\ud7a3'

        /** Sources this OCR reads that ML Kit translates. */
        val sourceCodes: Set<String> = PhotoOcrPolicy.supportedSourceLanguageCodes(Lang.entries.map { it.code }.toSet())
            .filter { Lang.byCode(it)?.mlKit != null && tessLanguage(it) != null }
            .toSet()

        /** Every model at once for auto-detect, Russian ahead of Latin (it then reads Cyrillic words as Cyrillic). */
        private val everyModel = (listOf("rus", "eng") + sourceCodes.mapNotNull(::tessLanguage)).distinct().joinToString("+")
    }
}
