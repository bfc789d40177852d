/*
 * Maps each document kind to a wire string; fromWire matches case-sensitively and returns the
 * first kind whose string equals the value.
 */
package com.ka1.app.feature.photo

/** Clases de documento detectadas. */
enum class PhotoDocumentKind(val wire: String) {
    Article("article"), List("list"), KeyValue("keyValue"),
    Ingredients("ingredients"), Sign("sign"), Grid("grid"),
    Chat("chat"), Mixed("mixed");

    companion object {
        // null ante un valor desconocido o ausente en el wire.
        fun fromWire(value: String?): PhotoDocumentKind? = entries.firstOrNull { it.wire.equals(value, ignoreCase = false) }
    }
}
