/*
 * Custom emotion whose id defaults to a random UUID; the name and description limits are only
 * declared here, not enforced.
 */
package com.ka1.app.feature.scene.core

import java.util.UUID

data class KaSceneCustomEmotion(
    val id: String = UUID.randomUUID().toString(),
    val name: String,
    val desc: String? = null,
) {
    companion object {
        const val nameLimit = 6
        const val descLimit = 40
    }
}
