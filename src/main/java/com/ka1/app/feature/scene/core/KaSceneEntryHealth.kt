/*
 * Lists entry health states, each paired with the wire string it reads from.
 */
package com.ka1.app.feature.scene.core

enum class KaSceneEntryHealth(
  val wire: String,
) {
  Ok("ok"),
  Unreadable("unreadable"),
  FromNewerApp("fromNewerApp"),
  ;

  companion object {
    /**
     * A null or unmatched string, such as "corrupt", yields Ok rather than throwing.
     */
    fun fromWire(v: String?): KaSceneEntryHealth = entries.find { it.wire == v } ?: Ok
  }
}
