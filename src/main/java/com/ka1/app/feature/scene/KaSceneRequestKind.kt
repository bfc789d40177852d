/*
 * Lists the scene request kinds, each with its wire string.
 */
package com.ka1.app.feature.scene

enum class KaSceneRequestKind(val wire: String) {
    Understand("understand"),
    Compose("compose"),
    Explain("explain"),
    BackTranslate("backTranslate"),
}
