package com.ka1.app.feature.photo

/** Refine slice payload: slice JPEG + size + crop rect. */
data class PhotoRefinePayload(
    val jpeg: ByteArray,
    val width: Int,
    val height: Int,
    val crop: PhotoLayoutRect,
) {
    // Equality by reference
    override fun equals(other: Any?): Boolean = this === other

    /**
     * Paired with reference equals, so payloads with identical bytes stay distinct as map keys.
     */
    override fun hashCode(): Int = System.identityHashCode(this)
}
