/*
 * Records which memo matched and the term, as written, that matched.
 */
package com.ka1.app.feature.scene.core

data class KaWordMemoHit(
    val memo: KaWordMemo,
    val matchedTerm: String,
)
