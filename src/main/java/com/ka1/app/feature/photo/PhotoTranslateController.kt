package com.ka1.app.feature.photo

import android.net.Uri
import kotlinx.coroutines.flow.StateFlow

/*
 * The photo translation controller: exposes the UI state and each user action.
 */
interface PhotoTranslateController {
    val state: StateFlow<PhotoUiState>
    fun acceptGallery(uri: Uri)
    fun acceptCamera(uri: Uri, rotationDegrees: Int)
    fun dismissNotice()
    /**
     * Also called when the photo screen leaves composition, through ControllerCancelOnDispose.
     */
    fun cancel()
    fun retry()
    fun closeResult()
    fun updateTransform(transform: PhotoTransform)
    fun toggleFocus(blockId: String)
    fun toggleSurface()
    fun forceSurface()

    /** Refines the current photo's OCR. */
    fun refine()
}
