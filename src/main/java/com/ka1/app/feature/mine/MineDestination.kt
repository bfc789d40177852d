/*
 * Lists the eight destinations that a MineSheetItem row can name.
 */
package com.ka1.app.feature.mine

enum class MineDestination {
    VoiceClone,
    LanguagePacks,
    Purchase,
    Feedback,
    PictureInPicture,
    Settings,
    Terms,
    Privacy,
}
