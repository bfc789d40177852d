/*
 * Toast callback that passes the message unchanged to AppViewModel.showToast.
 */
package com.ka1.app

import com.ka1.app.vm.AppViewModel

internal class ShowToastRef(private val viewModel: AppViewModel):(String)->Unit { override fun invoke(message: String) { viewModel.showToast(message) } }
