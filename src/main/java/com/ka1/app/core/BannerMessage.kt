/*
 * A banner's text and whether it shows an error.
 */
package com.ka1.app.core

data class BannerMessage(val text: String, val isError: Boolean)
