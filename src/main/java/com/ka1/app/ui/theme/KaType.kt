/*
 * Holds the font-size scale as sp values, from the largest, display, to the smallest, micro.
 */
package com.ka1.app.ui.theme

import androidx.compose.ui.unit.sp

/**
 * Typography scale in sp.
 */
object KaType {
    val display = 25.sp
    val h1 = 21.sp
    val h2 = 17.sp
    val h3 = 16.sp
    val body = 15.sp
    val sm = 13.sp
    val xs = 11.5.sp
    val micro = 10.sp
}
