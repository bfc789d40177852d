package com.ka1.app.ui.theme

import android.os.Build
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.dp
import com.ka1.app.ui.motion.LocalMotionPolicy

/**
 * A floating surface (menu, banner) in the tier [resolveGlassTier] allows: the opaque glass colour
 * when motion is reduced, else the translucent glass fill with its hairline border. These surfaces
 * never sit over the camera or a running gesture.
 */
@Composable
internal fun Modifier.glassSurface(shape: Shape): Modifier {
    val p = LocalPalette.current
    return when (resolveGlassTier(LocalMotionPolicy.current, Build.VERSION.SDK_INT, cameraActive = false, gestureActive = false)) {
        GlassTier.Solid -> background(p.glassSolid, shape)
        // Compose draws no backdrop blur here, so a Blur tier keeps the translucent fill.
        GlassTier.Translucent, GlassTier.Blur -> background(p.glassA, shape).border(1.dp, p.glassBorder, shape)
    }
}
