/*
 * Resolves each KaIcon to a Material ImageVector through one exhaustive when, so the enum and this
 * mapping must change together: a new KaIcon entry will not compile until it gets a branch here.
 * Glyphs come from the Filled set, except Speaker and ChevronLeft, which use AutoMirrored icons.
 */
package com.ka1.app.ui.theme

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.VolumeUp
import androidx.compose.material.icons.filled.Bookmark
import androidx.compose.material.icons.filled.BugReport
import androidx.compose.material.icons.filled.CalendarMonth
import androidx.compose.material.icons.filled.CameraAlt
import androidx.compose.material.icons.filled.CardGiftcard
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material.icons.filled.Description
import androidx.compose.material.icons.filled.Download
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Folder
import androidx.compose.material.icons.filled.GraphicEq
import androidx.compose.material.icons.filled.Hearing
import androidx.compose.material.icons.filled.History
import androidx.compose.material.icons.filled.HourglassBottom
import androidx.compose.material.icons.filled.Image
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.Memory
import androidx.compose.material.icons.filled.Mic
import androidx.compose.material.icons.filled.MoreHoriz
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.PictureInPictureAlt
import androidx.compose.material.icons.filled.Security
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.Share
import androidx.compose.material.icons.filled.Translate
import androidx.compose.material.icons.filled.Wifi
import androidx.compose.material.icons.filled.WifiOff
import androidx.compose.ui.graphics.vector.ImageVector

/**
 * Maps each of the 31 [KaIcon] entries to its Material icon glyph.
 */
val KaIcon.imageVector: ImageVector
    get() = when (this) {
        KaIcon.History -> Icons.Filled.History
        KaIcon.Calendar -> Icons.Filled.CalendarMonth
        KaIcon.Person -> Icons.Filled.Person
        KaIcon.TextTranslate -> Icons.Filled.Translate
        // Listen and Microphone use distinct glyphs, Hearing and Mic, so the two can sit side by
        // side without looking alike.
        KaIcon.Listen -> Icons.Filled.Hearing
        KaIcon.Microphone -> Icons.Filled.Mic
        KaIcon.Gift -> Icons.Filled.CardGiftcard
        KaIcon.Hourglass -> Icons.Filled.HourglassBottom
        KaIcon.Settings -> Icons.Filled.Settings
        KaIcon.Bug -> Icons.Filled.BugReport
        KaIcon.Download -> Icons.Filled.Download
        KaIcon.PictureInPicture -> Icons.Filled.PictureInPictureAlt
        // Processor draws as the Memory glyph.
        KaIcon.Processor -> Icons.Filled.Memory
        KaIcon.Document -> Icons.Filled.Description
        KaIcon.Security -> Icons.Filled.Security
        // Speaker uses the auto-mirrored VolumeUp, so the glyph flips in right-to-left layouts.
        KaIcon.Speaker -> Icons.AutoMirrored.Filled.VolumeUp
        KaIcon.Copy -> Icons.Filled.ContentCopy
        KaIcon.Share -> Icons.Filled.Share
        // Favorite draws as the Bookmark glyph.
        KaIcon.Favorite -> Icons.Filled.Bookmark
        // NoisyAudio draws as the GraphicEq waveform glyph.
        KaIcon.NoisyAudio -> Icons.Filled.GraphicEq
        KaIcon.Camera -> Icons.Filled.CameraAlt
        KaIcon.Image -> Icons.Filled.Image
        // Offline and Online are a pair, WifiOff and Wifi, so a status toggle keeps the same base
        // shape.
        KaIcon.Offline -> Icons.Filled.WifiOff
        KaIcon.Online -> Icons.Filled.Wifi
        KaIcon.Folder -> Icons.Filled.Folder
        KaIcon.More -> Icons.Filled.MoreHoriz
        KaIcon.ChevronRight -> Icons.Filled.ChevronRight
        // ChevronDown uses the KeyboardArrowDown glyph, while ChevronRight uses the ChevronRight
        // glyph.
        KaIcon.ChevronDown -> Icons.Filled.KeyboardArrowDown
        // ChevronLeft maps to the auto-mirrored ArrowBack rather than a chevron glyph, so it reads
        // as a back arrow and points right in right-to-left layouts.
        KaIcon.ChevronLeft -> Icons.AutoMirrored.Filled.ArrowBack
        KaIcon.Close -> Icons.Filled.Close
        KaIcon.Edit -> Icons.Filled.Edit
    }
