/*
 * Pairs a grayscale byte buffer with its width and height; the array is stored by reference, so
 * later writes to it show through.
 */
package com.ka1.app.feature.photo

/**
 * Una imagen en gris con sus dimensiones.
 *
 * NO es `data class`: un `ByteArray` no se compara por contenido, así que la igualdad
 * estructural sería engañosa. La igualdad es por identidad.
 */
class PhotoGrayImage(val pixels: ByteArray, val width: Int, val height: Int) {
    override fun hashCode(): Int = System.identityHashCode(this)
    override fun equals(other: Any?): Boolean = this === other
}
