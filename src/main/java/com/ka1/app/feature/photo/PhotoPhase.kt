/*
 * Names the photo feature's phases: camera, processing, result and error.
 */
package com.ka1.app.feature.photo

enum class PhotoPhase { Camera, Processing, Result, Error }
