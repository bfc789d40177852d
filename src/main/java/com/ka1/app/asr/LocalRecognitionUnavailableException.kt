/*
 * An IllegalStateException that carries only a message saying local recognition is unavailable.
 */
package com.ka1.app.asr

class LocalRecognitionUnavailableException(message: String) : IllegalStateException(message)
