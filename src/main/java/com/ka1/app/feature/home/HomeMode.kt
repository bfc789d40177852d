package com.ka1.app.feature.home

/**
 * Declaration order fixes each ordinal and the order returned by values().
 */
enum class HomeMode { Dialogue, Text, Listen, Scene }
