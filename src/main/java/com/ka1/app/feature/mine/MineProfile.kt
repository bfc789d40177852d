/*
 * Holds the profile values for the Mine sheet. The email and avatarInitial fields can be null.
 */
package com.ka1.app.feature.mine

data class MineProfile(
    val displayName: String,
    val customName: String,
    val email: String?,
    val avatarInitial: String?,
    val loggedIn: Boolean,
)
