/*
 * Adapts a per-item content-type function to an index-based lambda over items.
 */
package com.ka1.app.feature.feedback

internal fun itemContentTypeLambda(
    contentType: (Any?) -> Any?,
    items: List<Any?>,
): (Int) -> Any? {
    return { index -> contentType(items[index]) }
}
