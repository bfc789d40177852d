package com.ka1.app.ui.theme

/** Feedback drawn by [pressable]: clipped to the shape, to a circle, or none. */
enum class PressFeedback { Bounded, Circular, None }
