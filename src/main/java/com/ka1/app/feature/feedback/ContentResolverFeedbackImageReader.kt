/*
 * Turns a content URI into JPEG bytes for feedback: a bounds-only pass reads the image size, a
 * second stream decodes a downsampled RGB_565 bitmap, and that bitmap is compressed at quality 82,
 * then at 65 if it is still too large. All work runs on Dispatchers.IO, and images that are
 * unreadable, undecodable or still oversized fail with IllegalArgumentException.
 */
package com.ka1.app.feature.feedback

import android.content.ContentResolver
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import java.io.ByteArrayOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ContentResolverFeedbackImageReader(
  context: Context,
) : FeedbackImageReader {
  private val resolver: ContentResolver = context.applicationContext.contentResolver

  override suspend fun read(uri: String): ByteArray = withContext(Dispatchers.IO) {
    val source = Uri.parse(uri)
    val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
    val stream = resolver.openInputStream(source) ?: throw IllegalArgumentException("无法读取截图")
    // With inJustDecodeBounds set, no bitmap is returned; only outWidth and outHeight are filled,
    // and they stay non-positive for unrecognised formats.
    stream.use { BitmapFactory.decodeStream(it, null, bounds) }
    require(bounds.outWidth > 0 && bounds.outHeight > 0) { "不支持该图片格式" }

    val options = BitmapFactory.Options().apply {
      // A 5000x3000 image decodes at sample size 4, to 1250x750.
      inSampleSize = feedbackImageSampleSize(bounds.outWidth, bounds.outHeight, MaximumFeedbackImageDimension)
      inPreferredConfig = Bitmap.Config.RGB_565
    }
    // A second stream is opened because the first was consumed and closed by use.
    val decoded = resolver.openInputStream(source)?.use { BitmapFactory.decodeStream(it, null, options) }
      ?: throw IllegalArgumentException("无法解码截图")
    try {
      val output = ByteArrayOutputStream()
      decoded.compress(Bitmap.CompressFormat.JPEG, 82, output)
      if (output.size() > MaximumFeedbackImageBytes) {
        output.reset()
        decoded.compress(Bitmap.CompressFormat.JPEG, 65, output)
      }
      require(output.size() <= MaximumFeedbackImageBytes) { "压缩后截图仍超过 5 MB" }
      output.toByteArray()
    } finally {
      // Runs in finally, so pixel memory is freed even when the size check throws.
      decoded.recycle()
    }
  }
}
