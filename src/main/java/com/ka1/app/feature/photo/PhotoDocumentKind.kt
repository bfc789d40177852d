/*
 * Maps each document kind to a wire string; fromWire matches case-sensitively and returns the
 * first kind whose string equals the value.
 */
package com.ka1.app.feature.photo

/** Detected document kinds. */
enum class PhotoDocumentKind(val wire: String) {
    Article("article"), List("list"), KeyValue("keyValue"),
    Ingredients("ingredients"), Sign("sign"), Grid("grid"),
    Chat("chat"), Mixed("mixed");

    companion object {
        // null for a value unknown or missing on the wire.
        fun fromWire(value: String?): PhotoDocumentKind? = entries.firstOrNull { it.wire.equals(value, ignoreCase = false) }
    }
}
