package com.ka1.app.feature.photo

/**
 * One value for each recognizer family PhotoOcrPolicy maps language tags to.
 */
enum class PhotoOcrScript { Latin, Chinese, Japanese, Korean, Devanagari, Cyrillic }
