/*
 * Holds the history entries and folders that the history overlay shows together.
 */
package com.ka1.app.feature.history

import com.ka1.app.core.Folder
import com.ka1.app.core.HistoryItem

data class HistoryOverlayContent(
  val history: List<HistoryItem>,
  val folders: List<Folder>,
)
