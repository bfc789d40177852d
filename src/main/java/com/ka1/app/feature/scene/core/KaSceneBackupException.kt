/*
 * Wraps any failure value in a throwable exception, with no message or cause.
 */
package com.ka1.app.feature.scene.core

class KaSceneBackupException(val failure: Any) : Exception()
