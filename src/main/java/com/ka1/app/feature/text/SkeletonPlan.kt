/*
 * Holds a count of full lines, a tail ratio and a font size in sp.
 */
package com.ka1.app.feature.text

data class SkeletonPlan(val fullLines: Int, val tailRatio: Float, val fontSp: Float)
