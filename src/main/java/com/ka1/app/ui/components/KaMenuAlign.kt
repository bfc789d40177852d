/*
 * Alignment choices for a menu: End or Center.
 */
package com.ka1.app.ui.components

enum class KaMenuAlign { End, Center }
