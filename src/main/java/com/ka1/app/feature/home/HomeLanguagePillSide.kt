/*
 * Two-valued enum with Left and Right and no other members.
 */
package com.ka1.app.feature.home

enum class HomeLanguagePillSide { Left, Right }
