/*
 * Defines the accepted saved-data version range, and versions above current mark data from a newer
 * app.
 */
package com.ka1.app.feature.scene.core

/**
 * Version checks for saved scene data.
 */
object KaSceneSchema {
    const val current = 1
    const val minimumReadable = 1

    fun canRead(fileVersion: Int): Boolean =
        fileVersion in minimumReadable..current

    fun isFromNewerApp(fileVersion: Int): Boolean = fileVersion > current
}
