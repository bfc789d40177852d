/*
 * Animation choices returned by pageTransitionStyle: Push or SheetUp.
 */
package com.ka1.app.navigation

enum class PageTransitionStyle {
  Push,
  SheetUp,
}
