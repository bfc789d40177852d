/*
 * Renders entries as plain text and writes it to a file as UTF-8, with any failure returned inside
 * a Result.
 */
package com.ka1.app.feature.listen

import java.io.File
import java.io.FileOutputStream

object ListenExporter {
    /**
     * Each entry keeps its non-blank texts, one per line. An entry with neither is dropped, and
     * the remaining entries are separated by a blank line.
     */
    fun toPlainText(entries: List<ListenEntry>): String = entries
        .mapNotNull { entry ->
            listOf(entry.source, entry.translated)
                .filter { it.isNotBlank() }
                .joinToString("\n")
                .takeIf { it.isNotBlank() }
        }
        .joinToString(separator = "\n\n")

    fun writeToFile(target: File, entries: List<ListenEntry>): Result<File> = runCatching {
        val contents = toPlainText(entries)
        // Each require failure becomes a failed Result carrying its message, and no file is
        // opened.
        require(contents.isNotBlank()) { "没有可导出的聆听内容" }
        require(!target.isDirectory) { "导出目标必须是文件" }
        val parent = target.parentFile
        require(parent == null || parent.isDirectory) { "导出目录不可写" }
        FileOutputStream(target).use { output ->
            output.write(contents.toByteArray(Charsets.UTF_8))
        }
        target
    }
}
