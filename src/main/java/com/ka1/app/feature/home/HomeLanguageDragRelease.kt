/*
 * Outcome of a drag release: whether the language swap should commit.
 */
package com.ka1.app.feature.home

data class HomeLanguageDragRelease(val commitSwap: Boolean)
