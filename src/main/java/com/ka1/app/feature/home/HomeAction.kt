/*
 * Actions sent from the home screen. SelectMode carries the chosen HomeMode.
 */
package com.ka1.app.feature.home

sealed interface HomeAction {
    data class SelectMode(val mode: HomeMode) : HomeAction
}
