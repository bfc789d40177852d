/*
 * Exposes the view model's auto-play side setter as a callback that takes the chosen side.
 */
package com.ka1.app.feature.home

import com.ka1.app.vm.AppViewModel

internal class SetAutoPlaySideAction(private val vm: AppViewModel) :
    (AppViewModel.AutoPlaySide) -> Unit {
    override fun invoke(side: AppViewModel.AutoPlaySide) {
        vm.setAutoPlaySide(side)
    }
}
