/*
 * Closed set of update phases; Downloading and Ready record the version they belong to, while Idle
 * carries nothing.
 */
package com.ka1.app.update

sealed interface UpdateState {
    data object Idle : UpdateState
    data class Downloading(val versionCode: Int, val workId: String, val fraction: Float) : UpdateState
    data class Ready(val apkPath: String, val versionCode: Int) : UpdateState
    data class Failed(val recoverable: Boolean, val message: String) : UpdateState
}
