/*
 * Holds a memo's id and terms; kind defaults to Avoid when omitted.
 */
package com.ka1.app.feature.scene.core

data class KaWordMemo(
    val id: String,
    val terms: List<String>,
    val kind: KaWordMemoKind = KaWordMemoKind.Avoid,
)
