package com.ka1.app.feature.photo

/** 精修流事件。 */
sealed interface PhotoRefineEvent {

    /** 图卡判定事件。 */
    data class Kind(val kind: String) : PhotoRefineEvent

    /** 正文单元：src/dst 整段原文与译文，items 为子项。 */
    data class Unit(
        val id: Int,
        val src: String,
        val dst: String,
        val note: String,
        val items: List<PhotoIngredientItem>,
        val merged: List<Int> = emptyList(),
    ) : PhotoRefineEvent {

        /** src 与 dst 均为空白时视为噪音。 */
        val isNoise: Boolean
            get() = src.isBlank() && dst.isBlank()
    }

    /** 溢出层：带 box 的附加条目。 */
    data class Extra(val src: String, val dst: String, val note: String, val box: List<Double>) : PhotoRefineEvent

    /** 终态事件：携带积分信息。 */
    data class Done(val spentPoints: Int, val scenePoints: Int, val truncated: Boolean) : PhotoRefineEvent

    /**
     * Failure event that carries only a message, without the points and truncated flag that Done
     * has. The interface is sealed, so an exhaustive when must handle it.
     */
    data class Failed(val message: String) : PhotoRefineEvent
}
