/*
 * Supplies Compose an indication factory that, for each interaction source, creates a
 * PressStateLayerNode drawing an overlay in the given ink color.
 */
package com.ka1.app.ui.theme

import androidx.compose.foundation.IndicationNodeFactory
import androidx.compose.foundation.interaction.InteractionSource
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.node.DelegatableNode

internal data class PressStateLayer(val ink: Color) : IndicationNodeFactory {

    override fun create(interactionSource: InteractionSource): DelegatableNode =
        PressStateLayerNode(interactionSource, ink)

}
