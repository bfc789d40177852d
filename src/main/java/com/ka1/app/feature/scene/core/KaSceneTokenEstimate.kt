/*
 * Pairs an input count with an output count, both plain integers.
 */
package com.ka1.app.feature.scene.core

data class KaSceneTokenEstimate(
    val input: Int,
    val output: Int,
)
