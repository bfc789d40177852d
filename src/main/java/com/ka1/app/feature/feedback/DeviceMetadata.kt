/*
 * Plain value holder for app version, manufacturer, model and SDK level.
 */
package com.ka1.app.feature.feedback

data class DeviceMetadata(
  val appVersion: String,
  val manufacturer: String,
  val model: String,
  val sdk: Int,
)
