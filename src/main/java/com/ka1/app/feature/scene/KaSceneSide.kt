/*
 * Names the two sides of a scene, the peer and the user's own.
 */
package com.ka1.app.feature.scene

enum class KaSceneSide {
    Peer,
    Mine,
}
