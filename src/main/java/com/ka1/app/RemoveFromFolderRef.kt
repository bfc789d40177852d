package com.ka1.app

import com.ka1.app.core.HistoryItem
import com.ka1.app.vm.AppViewModel

/**
 * Passes the folder id and item to the view model unchanged.
 */
internal class RemoveFromFolderRef(private val viewModel: AppViewModel):(String, HistoryItem)->Unit { override fun invoke(folderId: String, item: HistoryItem) { viewModel.removeFromFolder(folderId, item) } }
