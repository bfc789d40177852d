package com.ka1.app.ui.theme

/**
 * Iconography. Glyph mapping lives in the `imageVector` extension.
 */
enum class KaIcon {
    // List / navigation (26)
    History, Calendar, Person, TextTranslate, Listen, Microphone, Gift, Hourglass,
    Settings, Bug, Download, PictureInPicture, Processor, Document, Security,
    Speaker, Copy, Share, Favorite, NoisyAudio, Camera, Image, Offline, Online,
    /**
     * Every entry needs a matching branch in imageVector, whose when has no else.
     */
    Folder, More,
    // Navigation chevrons
    ChevronRight, ChevronDown, ChevronLeft,
    // Interaction
    Close, Edit,
}
