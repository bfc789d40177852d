/*
 * The three levels of net slang a tier permits, each handled in KaRuSlangPolicy.allowsGenerating.
 */
package com.ka1.app.feature.scene.core

enum class KaNetSlangAllowance {
    Forbidden,
    CoreOnly,
    Free
}
