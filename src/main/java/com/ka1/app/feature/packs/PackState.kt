package com.ka1.app.feature.packs

/**
 * PackState：语言包的状态，由 PackEvent 经 reducePackState 驱动转换。
 *
 * 进度只存在于 Downloading 里，“不在下载中却有进度”的组合无法表示。
 */
sealed interface PackState {

    /** 默认态：还没下载过。 */
    data object Missing : PackState

    /** 下载中：fraction 是 0..1 的进度，NaN 表示进度未知。 */
    data class Downloading(val fraction: Float) : PackState

    /** 下载成功已可用。 */
    data object Installed : PackState

    /** 下载或删除失败，reason 是原因描述。 */
    data class Failed(val reason: String) : PackState
}
