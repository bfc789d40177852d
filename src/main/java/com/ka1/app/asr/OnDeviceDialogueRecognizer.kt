/*
 * Checks the API level (Android 12 and up) first and then the availability probe before building
 * the on-device recognizer; either failure throws LocalRecognitionUnavailableException with a
 * user-facing message.
 */
package com.ka1.app.asr

import android.os.Build

internal fun <R> createOnDeviceDialogueRecognizer(
    apiLevel: Int,
    available: () -> Boolean,
    createOnDevice: () -> R
): R {
    if (apiLevel < Build.VERSION_CODES.S) {
        throw LocalRecognitionUnavailableException(
            "本地语音识别需要 Android 12 或更新版本，本机无法使用纯离线识别"
        )
    }
    if (!available()) {
        throw LocalRecognitionUnavailableException(
            "本机没有可用的端侧语音识别服务，请安装系统离线语音包或手动选择云端模式"
        )
    }
    return createOnDevice()
}
