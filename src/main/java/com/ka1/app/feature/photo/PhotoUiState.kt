package com.ka1.app.feature.photo

import android.graphics.Bitmap
import android.net.Uri

/**
 * Every field has a default, so PhotoUiState() is the starting state: camera phase, no media,
 * blocks or document, nothing refining and every counter at zero. As a data class, two states are
 * equal when all their fields are equal, and a changed state is made with copy().
 */
data class PhotoUiState(
    val phase: PhotoPhase = PhotoPhase.Camera,
    val blocks: List<OcrBlock> = emptyList(),
    val transform: PhotoTransform = PhotoTransform(),
    val mediaUri: Uri? = null,
    // The photo's size, set with the media.
    val imageSize: PhotoSize? = null,
    val errorMessage: String? = null,
    // Whether the current failure may offer a retry.
    val canRetry: Boolean = false,
    // Identifies the latest request.
    val requestId: Long = 0L,
    // The block the user focused, if any.
    val focusedBlockId: String? = null,
    // The detected document, or null when there is none.
    val document: PhotoDocument? = null,
    val documentBlockIds: List<String> = emptyList(),
    val extraBlockIds: List<String> = emptyList(),
    // The cylinder the label wraps, or null for a flat capture.
    val cylinder: PhotoCylinder? = null,
    // Whether the surface view is shown instead of the plain photo.
    val surfaceOn: Boolean = false,
    // Blocks painted out of the surface.
    val bakedBlockIds: Set<String> = emptySet(),
    // A message to show the user, or null.
    val notice: String? = null,
    // Changes with each notice so the same message can show again.
    val noticeId: Long = 0L,
    // The background with lettering erased, or null until available.
    val erased: Bitmap? = null,
    // A refine pass is in progress.
    val refining: Boolean = false,
    // The surface holds erased imagery.
    val refined: Boolean = false,
    // Credits spent on refining.
    val refineSpent: Int = 0,
    // Refine progress.
    val refineDone: Int = 0,
    val refineTotal: Int = 0,
)
