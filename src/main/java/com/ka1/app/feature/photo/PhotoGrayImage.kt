/*
 * Pairs a grayscale byte buffer with its width and height; the array is stored by reference, so
 * later writes to it show through.
 */
package com.ka1.app.feature.photo

/**
 * A grayscale image with its dimensions.
 *
 * NOT a `data class`: a `ByteArray` is not compared by content, so structural equality
 * would be misleading. Equality is by identity.
 */
class PhotoGrayImage(val pixels: ByteArray, val width: Int, val height: Int) {
    override fun hashCode(): Int = System.identityHashCode(this)
    override fun equals(other: Any?): Boolean = this === other
}
