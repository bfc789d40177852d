/*
 * Exception that carries a creation failure so callers can read its cause.
 */
package com.ka1.app.feature.scene.core

class KaSceneCreateException(val failure: KaSceneCreateFailure) : Exception()
