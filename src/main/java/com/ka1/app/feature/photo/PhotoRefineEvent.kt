package com.ka1.app.feature.photo

/** An event of the refine stream. */
sealed interface PhotoRefineEvent {

    /** The document kind decision. */
    data class Kind(val kind: String) : PhotoRefineEvent

    /** A body unit: src/dst are the whole source and translation, items its sub-items. */
    data class Unit(
        val id: Int,
        val src: String,
        val dst: String,
        val note: String,
        val items: List<PhotoIngredientItem>,
        val merged: List<Int> = emptyList(),
    ) : PhotoRefineEvent {

        /** Counts as noise when src and dst are both blank. */
        val isNoise: Boolean
            get() = src.isBlank() && dst.isBlank()
    }

    /** Overflow layer: an additional entry with a box. */
    data class Extra(val src: String, val dst: String, val note: String, val box: List<Double>) : PhotoRefineEvent

    /** Final event: carries the points. */
    data class Done(val spentPoints: Int, val scenePoints: Int, val truncated: Boolean) : PhotoRefineEvent

    /**
     * Failure event that carries only a message, without the points and truncated flag that Done
     * has. The interface is sealed, so an exhaustive when must handle it.
     */
    data class Failed(val message: String) : PhotoRefineEvent
}
