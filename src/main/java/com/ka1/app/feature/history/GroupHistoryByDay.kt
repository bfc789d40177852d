package com.ka1.app.feature.history

import com.ka1.app.core.HistoryItem
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId

/** History by local day, newest day first; items keep their order within a day. */
internal fun groupHistoryByDay(
    items: List<HistoryItem>,
    zone: ZoneId = ZoneId.systemDefault(),
): List<Map.Entry<LocalDate, List<HistoryItem>>> =
    items.groupBy { Instant.ofEpochMilli(it.at).atZone(zone).toLocalDate() }
        .entries.sortedByDescending { it.key }
