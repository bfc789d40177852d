/*
 * Connects the history overlay to the view model. It collects the history and folder flows as
 * Compose state and bundles the view model's history and folder operations into one actions
 * object. Both go to HistoryOverlay with the shared reveal state and motion policy. Dismissing or
 * opening an item sets the shared overlay state to None, which removes the overlay in Root.
 */
package com.ka1.app

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import com.ka1.app.feature.history.HistoryOverlay
import com.ka1.app.feature.history.HistoryOverlayActions
import com.ka1.app.feature.history.HistoryOverlayContent
import com.ka1.app.feature.history.HistoryRevealState
import com.ka1.app.navigation.AppOverlay
import com.ka1.app.ui.motion.MotionPolicy
import com.ka1.app.vm.AppViewModel

/** Joins the history overlay to the view model's history and folders; an opened record shows on Home. */
@Composable
internal fun HistoryOverlayHost(vm: AppViewModel, reveal: HistoryRevealState, motion: MotionPolicy, overlay: MutableState<AppOverlay>) {
    val history by vm.history.collectAsState()
    val folders by vm.folders.collectAsState()
    // Keyed on vm only, so new history or folder values reuse the same actions object, and it is
    // rebuilt only when the view model changes.
    val actions = remember(vm) {
        HistoryOverlayActions(
            onDismiss = { overlay.value = AppOverlay.None },
            onOpenItem = { vm.openHistoryItem(it); overlay.value = AppOverlay.None },
            onClearHistory = vm::clearHistory,
            onRemoveHistory = vm::removeHistory,
            onAddFavorite = vm::addFavorite,
            onAddToFolder = vm::addToFolder,
            onAddToNewFolder = AddToNewFolderRef(vm),
            onCreateFolder = CreateFolderRef(vm),
            onDeleteFolder = DeleteFolderRef(vm),
            onRemoveFromFolder = RemoveFromFolderRef(vm),
        )
    }
    HistoryOverlay(HistoryOverlayContent(history, folders), actions, reveal, motion)
}
