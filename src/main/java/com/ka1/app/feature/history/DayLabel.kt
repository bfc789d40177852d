package com.ka1.app.feature.history

import java.time.LocalDate

/** 今天 / 昨天, a date of this year without the year, or a full date. */
fun LocalDate.dayLabel(today: LocalDate = LocalDate.now()): String = when {
    this == today -> "今天"
    this == today.minusDays(1) -> "昨天"
    year == today.year -> "${monthValue}月${dayOfMonth}日"
    else -> "${year}年${monthValue}月${dayOfMonth}日"
}
