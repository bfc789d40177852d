/*
 * Adapts the view model's dialogue language swap to a no-argument callback.
 */
package com.ka1.app.feature.home

import com.ka1.app.vm.AppViewModel

internal class SwapDialogueLanguagesAction(private val vm: AppViewModel) : () -> Unit {
    override fun invoke() = vm.swapDialogueLanguages()
}
