/*
 * Writes the entries to a timestamped text file in the cache directory on the IO dispatcher and
 * returns a content URI for it, wrapping any failure in the Result.
 */
package com.ka1.app.feature.listen

import android.content.Context
import android.net.Uri
import androidx.core.content.FileProvider
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class AndroidListenSessionExporter(
    private val context: Context,
) : ListenSessionExporter {

    override suspend fun export(entries: List<ListenEntry>): Result<Uri> = withContext(Dispatchers.IO) {
        runCatching {
            val exportDir = File(context.cacheDir, "listen-exports").apply {
                if (!exists() && !mkdirs()) {
                    throw IllegalArgumentException("无法创建导出目录")
                }
            }
            val outFile = File(exportDir, "listen-${System.currentTimeMillis()}.txt")
            ListenExporter.writeToFile(outFile, entries).getOrThrow()
            // The authority must match a FileProvider declared for this package name with the
            // fileprovider suffix, otherwise getUriForFile throws and the Result fails.
            FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", outFile)
        }
    }
}
