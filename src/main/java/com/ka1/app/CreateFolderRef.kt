/*
 * Folder-creation callback that passes the name unchanged to AppViewModel.createFolder.
 */
package com.ka1.app

import com.ka1.app.vm.AppViewModel

internal class CreateFolderRef(private val viewModel: AppViewModel):(String)->Unit { override fun invoke(name: String) { viewModel.createFolder(name) } }
