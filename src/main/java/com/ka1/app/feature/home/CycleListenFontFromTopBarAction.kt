/*
 * Wraps the top-bar font step as a no-argument callback that moves the listen transcript to its
 * next font scale and shows the new size's label in a banner.
 */
package com.ka1.app.feature.home

import com.ka1.app.feature.listen.ListenFontScale
import com.ka1.app.feature.listen.ListenSessionActions
import com.ka1.app.feature.listen.ListenSessionController
import com.ka1.app.vm.AppViewModel

internal class CycleListenFontFromTopBarAction(
    private val listenController: ListenSessionController,
    private val vm: AppViewModel,
) : () -> Unit {
    override fun invoke() = cycleListenFontFromTopBar(listenController, vm)
}

/** Steps the transcript to the next font size and names it in a short banner. */
internal fun cycleListenFontFromTopBar(listenController: ListenSessionController, vm: AppViewModel) {
    // A controller that does not also implement ListenSessionActions cannot change the font, so
    // the tap does nothing and shows no banner.
    val actions = listenController as? ListenSessionActions ?: return
    actions.cycleFontScale()
    vm.showBanner("字号：${listenFontScaleLabel(actions.state.value.fontScale)}", false)
}

internal fun listenFontScaleLabel(scale: ListenFontScale): String = when (scale) {
    ListenFontScale.Small -> "小"
    ListenFontScale.Standard -> "标准"
    ListenFontScale.Large -> "大"
    ListenFontScale.ExtraLarge -> "特大"
}
