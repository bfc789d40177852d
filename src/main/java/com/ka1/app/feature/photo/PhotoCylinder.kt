package com.ka1.app.feature.photo

import kotlin.math.asin
import kotlin.math.sin

/**
 * 横向圆筒展开模型（绕铅垂轴）：中轴 [cx]、半径 [r]、可见角度上限 [thetaMax]。
 * [unwrap] 把圆筒上的 x 展开到平面，[wrap] 反之。
 */
data class PhotoCylinder(
    val cx: Double,
    val r: Double,
    /** 圆筒可见角度上限（rad），默认约 80°。 */
    val thetaMax: Double = 1.3962634015954636
) {
    fun unwrap(x: Double): Double {
        // 钳制到 asin 定义域，再钳制到 [-thetaMax, thetaMax]
        val ratio = ((x - cx) / r).coerceIn(-1.0, 1.0)
        val angle = maxOf(-thetaMax, minOf(thetaMax, asin(ratio)))
        // The shift puts the output in 0..2·r·thetaMax. With r = 100, cx maps to about 139.6.
        return angle * r + r * thetaMax
    }

    fun wrap(xp: Double): Double {
        // This inverts `unwrap` only inside the visible arc; anything further out clamps to
        // `visibleMinX`/`visibleMaxX`.
        val angle = maxOf(-thetaMax, minOf(thetaMax, xp / r - thetaMax))
        return cx + sin(angle) * r
    }

    /** 矩形左右边分别展开。 */
    fun unwrap(rect: PhotoLayoutRect): PhotoLayoutRect {
        val left = unwrap(rect.left)
        val right = unwrap(rect.right)
        // Width is zero when both edges clamp to the same limit.
        return PhotoLayoutRect(left, rect.top, right - left, rect.height)
    }

    val visibleMinX: Double get() = cx - r * sin(thetaMax)
    val visibleMaxX: Double get() = cx + r * sin(thetaMax)

    /** 整个可见弧展开后的宽度。 */
    val unwrappedWidth: Double get() = 2.0 * r * thetaMax
}
