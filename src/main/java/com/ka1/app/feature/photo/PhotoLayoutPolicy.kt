package com.ka1.app.feature.photo

/**
 * This widens Float coordinates to Double for layout arithmetic, and toNormalized narrows them
 * back.
 */
internal fun NormalizedPhotoRect.toLayoutRect() = PhotoLayoutRect(left.toDouble(), top.toDouble(), width.toDouble(), height.toDouble())
