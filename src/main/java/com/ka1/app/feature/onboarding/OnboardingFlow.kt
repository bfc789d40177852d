package com.ka1.app.feature.onboarding

/** 当前引导流程版本。 */
const val CURRENT_ONBOARDING_VERSION = 3
