package com.ka1.app.feature.photo

import android.net.Uri
import kotlinx.coroutines.flow.StateFlow

/*
 * 照片翻译控制器：对外提供界面状态与各项用户操作。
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

    /** 强化当前照片的 OCR。 */
    fun refine()
}
