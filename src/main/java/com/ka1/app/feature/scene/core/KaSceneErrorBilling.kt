package com.ka1.app.feature.scene.core

/**
 * How an error was billed, with its wire value.
 */
enum class KaSceneErrorBilling(
  val wire: String,
) {
  /**
   * Each wire string is the constant's name in lower camel case.
   */
  NotApplicable("notApplicable"),
  NotCharged("notCharged"),
  ChargedForProducedTokens("chargedForProducedTokens"),
  ChargedForFallbackOnly("chargedForFallbackOnly"),
  ChargedNormally("chargedNormally"),
}
