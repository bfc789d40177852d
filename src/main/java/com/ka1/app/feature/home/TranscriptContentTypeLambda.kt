/*
 * Adapts a per-row content-type function to the index-based form a lazy list expects, looking rows
 * up in the captured list.
 */
package com.ka1.app.feature.home

internal class TranscriptContentTypeLambda(
    private val contentType: (TranscriptRowModel) -> Any?,
    private val items: List<TranscriptRowModel>,
) : Function1<Int, Any?> {
    override operator fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
