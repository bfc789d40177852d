/*
 * Supplies the activity's composable UI: Root is drawn inside ProvideKaUiScale and receives the
 * activity's view model plus three method references bound to this activity.
 */
package com.ka1.app

import androidx.compose.runtime.Composable
import com.ka1.app.ui.adaptive.ProvideKaUiScale

class MainActivityContent(
    private val activity: MainActivity,
) {
    @Composable
    operator fun invoke() {
            ProvideKaUiScale {
                // Bound references mean every Root callback runs on this same activity instance.
                Root(
                    activity.vm,
                    activity::withMic,
                    activity::enterPip,
                    activity::requestUpdateInstallPermission,
                )
            }
    }
}
