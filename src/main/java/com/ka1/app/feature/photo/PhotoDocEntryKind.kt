/*
 * Lists the nine kinds a PhotoDocEntry can carry.
 */
package com.ka1.app.feature.photo

enum class PhotoDocEntryKind {
    Heading,
    Paragraph,
    Item,
    Pair,
    Ingredients,
    Phrase,
    GridRow,
    BubbleLeft,
    BubbleRight,
}
