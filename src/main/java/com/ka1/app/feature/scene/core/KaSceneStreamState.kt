/*
 * Stream progress states, each with the string used as its wire value.
 */
package com.ka1.app.feature.scene.core

enum class KaSceneStreamState(val wire: String) {
    NotStarted("notStarted"),
    Partial("partial"),
    Finished("finished")
}
