/*
 * Bundles the history overlay's callbacks into one value. Item callbacks receive the affected
 * HistoryItem. Existing folders are addressed by id, while onAddToNewFolder takes a folder name.
 */
package com.ka1.app.feature.history

import com.ka1.app.core.HistoryItem

data class HistoryOverlayActions(
  val onDismiss: () -> Unit,
  val onOpenItem: (HistoryItem) -> Unit,
  val onClearHistory: () -> Unit,
  val onRemoveHistory: (HistoryItem) -> Unit,
  val onAddFavorite: (HistoryItem) -> Unit,
  val onAddToFolder: (folderId: String, HistoryItem) -> Unit,
  val onAddToNewFolder: (folderName: String, HistoryItem) -> Unit,
  val onCreateFolder: (String) -> Unit,
  val onDeleteFolder: (String) -> Unit,
  val onRemoveFromFolder: (folderId: String, HistoryItem) -> Unit,
)
