/*
 * Turns a per-row key function into an index-based key lookup over the captured list for lazy list
 * items.
 */
package com.ka1.app.feature.home

internal class TranscriptItemKeyLambda(
    private val key: (TranscriptRowModel) -> Any,
    private val items: List<TranscriptRowModel>,
) : Function1<Int, Any> {
    override operator fun invoke(index: Int): Any {
        return key(items[index])
    }
}
