package com.ka1.app.auth

/** A server notice shown to the user until acknowledged. */
data class KaNotice(val id: String, val text: String)
