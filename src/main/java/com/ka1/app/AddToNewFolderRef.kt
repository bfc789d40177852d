package com.ka1.app

import com.ka1.app.core.HistoryItem
import com.ka1.app.vm.AppViewModel

// 새 폴더에 항목 추가 (AppViewModel 로 위임)
internal class AddToNewFolderRef(private val viewModel: AppViewModel):(String, HistoryItem)->Unit { override fun invoke(name: String, item: HistoryItem) { viewModel.addToNewFolder(name, item) } }
