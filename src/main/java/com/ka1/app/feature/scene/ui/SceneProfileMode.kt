/*
 * Two values, Scene and GlobalMine, choosing which profile mode applies.
 */
package com.ka1.app.feature.scene.ui

enum class SceneProfileMode {
    Scene,
    GlobalMine,
}
