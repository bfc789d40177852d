/*
 * Shared 800 size cap for cylinder detection, kept in one place so callers agree.
 */
package com.ka1.app.feature.photo

internal const val PhotoCylinderDetectMaxSide = 800
