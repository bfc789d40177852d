/*
 * Starts dialogue and accepts callbacks only when cloud is selected; callbacks also need expected
 * to equal current.
 */
package com.ka1.app.vm

fun startCloudDialogueIfSelected(cloud: Boolean, start: () -> Unit): Boolean {
    if (!cloud) return false
    start()
    return true
}

fun acceptCloudDialogueCallback(expected: Int, current: Int, cloud: Boolean): Boolean = cloud && expected == current
