package com.ka1.app

import com.ka1.app.vm.AppViewModel

/**
 * Folder-deletion callback that passes the folder id straight to the view model.
 */
internal class DeleteFolderRef(private val viewModel: AppViewModel):(String)->Unit { override fun invoke(folderId: String) { viewModel.deleteFolder(folderId) } }
