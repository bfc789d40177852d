package com.ka1.app.feature.photo

/** 精修切片载荷：切片 JPEG + 尺寸 + 裁剪矩形。 */
data class PhotoRefinePayload(
    val jpeg: ByteArray,
    val width: Int,
    val height: Int,
    val crop: PhotoLayoutRect,
) {
    // 按引用判等
    override fun equals(other: Any?): Boolean = this === other

    /**
     * Paired with reference equals, so payloads with identical bytes stay distinct as map keys.
     */
    override fun hashCode(): Int = System.identityHashCode(this)
}
