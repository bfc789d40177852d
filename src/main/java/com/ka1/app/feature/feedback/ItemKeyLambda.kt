/*
 * Turns a per-item key function into one taking an index into items.
 */
package com.ka1.app.feature.feedback

internal fun itemKeyLambda(
    key: (Any?) -> Any?,
    items: List<Any?>,
): (Int) -> Any? {
    return { index -> key(items[index]) }
}
