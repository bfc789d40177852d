/*
 * An IllegalArgumentException subtype carrying only a message, so handlers for
 * IllegalArgumentException also catch it.
 */
package com.ka1.app.update

class UpdateSecurityException(message: String) : IllegalArgumentException(message)
