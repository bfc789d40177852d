package com.ka1.app.feature.photo

/**
 * One precise-refinement request: the JPEG to upload with its size, the language pair, and
 * the [units] to refine. Equality is by identity.
 */
data class PhotoRefineRequest(
    val jpeg: ByteArray,
    val width: Int,
    val height: Int,
    val from: String,
    val to: String,
    val units: List<PhotoRefineUnitPayload>,
) {
    /**
     * Requests built from equal values, and copy() results, are never equal.
     */
    override fun equals(other: Any?): Boolean = this === other
    override fun hashCode(): Int = System.identityHashCode(this)
}
