package com.ka1.app.feature.home

import com.ka1.app.feature.listen.ListenSessionController
import com.ka1.app.vm.AppViewModel

/**
 * Top-bar callback that passes the listen controller and view model to cycleListenFontFromTopBar.
 */
internal class CycleListenFontFromTopBarAction(
    private val listenController: ListenSessionController,
    private val vm: AppViewModel,
) : () -> Unit {
    override fun invoke() = cycleListenFontFromTopBar(listenController, vm)
}
