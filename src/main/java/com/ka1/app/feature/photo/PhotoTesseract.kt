package com.ka1.app.feature.photo

import android.content.Context
import android.graphics.Bitmap
import com.googlecode.leptonica.android.AdaptiveMap
import com.googlecode.leptonica.android.Binarize
import com.googlecode.leptonica.android.Convert
import com.googlecode.leptonica.android.Pix
import com.googlecode.leptonica.android.ReadFile
import com.googlecode.leptonica.android.Skew
import com.googlecode.tesseract.android.TessBaseAPI
import com.ka1.app.core.KaLog
import java.io.File

/**
 * The Tesseract recognition engine.
 *
 * Language packs are unpacked from the assets' tessdata to filesDir/tesseract/tessdata and stay on the device.
 *
 * PSM 3 automatic segmentation, recognition per text line, line rects normalized by image width and height.
 */
object PhotoTesseract {

    private const val TessDir = "tessdata"
    private const val LevelTextLine = 2 // TessBaseAPI.PageIteratorLevel.RIL_TEXTLINE

    @Volatile
    private var dataRoot: File? = null

    /**
     * Returns an ARGB_8888 bitmap plus a flag; when the flag is true, the caller must recycle the
     * first value once done.
     */
    private fun asArgb8888(bitmap: Bitmap): Pair<Bitmap, Boolean> {
        if (bitmap.config == Bitmap.Config.ARGB_8888) return bitmap to false
        // A failed copy hands back the caller's own bitmap, which the caller must not recycle.
        val copy = bitmap.copy(Bitmap.Config.ARGB_8888, false) ?: return bitmap to false
        return copy to (bitmap.config != Bitmap.Config.ARGB_8888)
    }

    /**
     * Makes sure the language pack is in place and returns the root TessBaseAPI.init takes (holding `tessdata/<lang>.traineddata`).
     * The pack is unpacked from the bundled assets and stays local once in place; null if any step fails.
     */
    @Synchronized
    fun ensureData(context: Context, tessLanguage: String): File? {
        // "rus+eng" reads with both models at once, so each must be in place under one root.
        if ('+' in tessLanguage) return tessLanguage.split('+').map { ensureData(context, it) ?: return null }.last()
        // The cached root is reused only if this language's model file is present; any other
        // language falls through and is unpacked.
        dataRoot?.let {
            if (File(it, "$TessDir/$tessLanguage.traineddata").isFile) {
                return it
            }
        }
        val app = context.applicationContext
        val root = File(app.filesDir, "tesseract")
        val dir = File(root, TessDir)
        if (!dir.isDirectory && !dir.mkdirs()) return null
        val model = File(dir, "$tessLanguage.traineddata")
        val asset = "$TessDir/$tessLanguage.traineddata"
        // openFd throws on compressed assets, so want becomes -1 and any existing model file is
        // accepted without a size check.
        val want = runCatching { app.assets.openFd(asset).use { it.length } }.getOrElse { -1L }
        // When the size matches, trust it without opening a stream to read it again.
        if (model.isFile && (want < 0 || model.length() == want)) {
            dataRoot = root
            return root
        }
        val ok = runCatching {
            app.assets.open(asset).use { input ->
                model.outputStream().use { out -> input.copyTo(out) }
            }
            true
        }.getOrElse { e ->
            KaLog.log("拍照 · 西里尔语言包铺开失败 ${e.message}")
            false
        }
        if (!ok) {
            // Removes a partial copy so a later call never accepts a truncated file, which matters
            // when the size can't be checked.
            model.delete()
            return null
        }
        dataRoot = root
        return root
    }

    /**
     * Skew angle: findSkew and deskew measure it, [PhotoCyrillicPolicy.acceptedSkewRadians] accepts or rejects it, and it is
     * returned negated. The given bitmap is left unchanged; 0 if any step fails.
     */
    fun pageSkew(bitmap: Bitmap): Double {
        val (input, isCopy) = asArgb8888(bitmap)
        var source: Pix? = null
        return try {
            // Returning here still runs the finally block, so a copied input is recycled.
            source = ReadFile.readBitmap(input) ?: return 0.0
            val confidenceOut = FloatArray(1)
            val angle = Skew.findSkew(source)
            // findSkew gives the angle, deskew writes its confidence into confidenceOut[0]; when none is measured, 10 goes to the check.
            val confidence = try {
                Skew.deskew(source, confidenceOut)?.recycle()
                confidenceOut[0]
            } catch (e: Throwable) {
                Float.NaN
            }
            // A missing confidence becomes 10, leaving acceptedSkewRadians to decide by the angle
            // alone.
            val usableConfidence = if (confidence.isInfinite() || confidence.isNaN()) 10f else confidence
            -PhotoCyrillicPolicy.acceptedSkewRadians(angle, usableConfidence)
        } catch (e: Throwable) {
            KaLog.log("拍照 · 西里尔测倾角失败 ${e.message}")
            0.0
        } finally {
            runCatching { source?.recycle() }
            if (isCopy) runCatching { input.recycle() }
        }
    }

    // Grayscale, background normalization and Sauvola binarization in turn; a failed step keeps the previous image, and a replaced intermediate is freed at once.
    private fun preprocess(pix: Pix): Pix {
        var current = pix
        var replaced = false
        fun step(next: Pix?): Boolean {
            if (next == null) return false
            // The caller's pix is never recycled here; only intermediates this function created
            // are released.
            if (replaced) runCatching { current.recycle() }
            current = next
            replaced = true
            return true
        }
        step(runCatching { Convert.convertTo8(current) }.getOrNull())
        step(runCatching { AdaptiveMap.backgroundNormMorph(current) }.getOrNull())
        step(runCatching { Binarize.sauvolaBinarizeTiled(current) }.getOrNull())
        return current
    }

    /** Recognizes one image and returns its lines with normalized coordinates; an empty list when the language pack is missing or recognition fails. */
    fun recognize(context: Context, bitmap: Bitmap, tessLanguage: String): List<PhotoOcrLine> {
        val data = ensureData(context, tessLanguage) ?: return emptyList()
        // A minimum of 1 keeps the later normalisation from dividing by zero on an empty bitmap.
        val pageW = bitmap.width.coerceAtLeast(1)
        val pageH = bitmap.height.coerceAtLeast(1)
        val (input, isCopy) = asArgb8888(bitmap)
        val api = TessBaseAPI()
        return try {
            // Early returns inside try still reach the finally block, which recycles api and the
            // copied input.
            if (!api.init(data.absolutePath, tessLanguage)) {
                KaLog.log("拍照 · Tesseract 初始化失败（$tessLanguage）")
                return emptyList()
            }
            // PSM 3: fully automatic segmentation.
            api.setPageSegMode(3)
            val pix = ReadFile.readBitmap(input) ?: run {
                KaLog.log("拍照 · Tesseract 读不了位图")
                return emptyList()
            }
            val prepared = preprocess(pix)
            try {
                api.setImage(prepared)
            } finally {
                // Once handed to Tesseract, the unprocessed pix is freed if preprocessing replaced
                // it; prepared stays alive until iteration ends.
                if (prepared !== pix) runCatching { pix.recycle() }
            }
            val pageText = api.getUTF8Text().orEmpty() // the full text only serves to log its length
            val iterator = api.getResultIterator()
            if (iterator == null) {
                KaLog.log("拍照 · Tesseract 一行都没认出（全文 ${pageText.length} 字）")
                runCatching { prepared.recycle() }
                return emptyList()
            }
            val lines = ArrayList<PhotoOcrLine>()
            var raw = 0
            var dropText = 0
            var dropConf = 0
            var topRejected = 0f
            try {
                iterator.begin()
                do {
                    // In a do-while, continue jumps to the while condition, so next() still
                    // advances past skipped lines.
                    val text = iterator.getUTF8Text(LevelTextLine) ?: continue
                    raw++
                    val stored = PhotoCyrillicPolicy.cleanLine(text)
                    if (stored == null) {
                        dropText++
                        continue
                    }
                    val conf = iterator.confidence(LevelTextLine)
                    if (!PhotoCyrillicPolicy.keepsLine(conf)) {
                        dropConf++
                        if (!conf.isInfinite() && !conf.isNaN() && conf > topRejected) topRejected = conf
                        continue
                    }
                    val rect = iterator.getBoundingRect(LevelTextLine) ?: continue
                    val norm = PhotoCyrillicPolicy.normalizedRect(
                        rect.left, rect.top, rect.right, rect.bottom, pageW, pageH,
                    ) ?: continue
                    lines += PhotoOcrLine(stored, norm, 0.0)
                } while (iterator.next(LevelTextLine))
            } finally {
                // The iterator is deleted before the image it reads from is recycled.
                runCatching { iterator.delete() }
                runCatching { prepared.recycle() }
            }
            KaLog.log("拍照 · Tesseract 原始 $raw 行 → 留 ${lines.size}（文本残渣丢 $dropText，置信度丢 $dropConf，被丢的最高分 $topRejected）")
            lines
        } catch (e: Throwable) {
            KaLog.log("拍照 · Tesseract 识别失败 ${e.message}")
            emptyList()
        } finally {
            runCatching { api.recycle() }
            if (isCopy) runCatching { input.recycle() }
        }
    }
}
