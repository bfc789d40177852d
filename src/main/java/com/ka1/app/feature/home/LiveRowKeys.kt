package com.ka1.app.feature.home

import com.ka1.app.core.DialogueTurn

internal class LiveRowKeys {
    private var activeKey: String? = null
    private var lastTurnId: Long? = null
    private var seq = 0
    private val finalKeys = HashMap<Long, String>()

    // Keeps a stable key for the live preview row. When a strictly newer last
    // turn arrives, the active preview key is handed over to that turn, so its
    // row keeps the key it had while it was the live preview.
    fun update(turns: List<DialogueTurn>, hasPreview: Boolean): String? {
        val newTurnId = turns.lastOrNull()?.id
        if (newTurnId != lastTurnId) {
            val prevTurnId = lastTurnId
            // The key moves only to a non-null, strictly higher last id. A lower or removed id
            // leaves the preview key in place.
            val advances = newTurnId != null && (prevTurnId == null || newTurnId > prevTurnId)
            activeKey?.let { key ->
                if (advances) {
                    finalKeys[newTurnId!!] = key
                    activeKey = null
                }
            }
            // An empty list drops every moved key, so stale turn ids cannot keep old keys.
            if (turns.isEmpty()) {
                finalKeys.clear()
            }
            lastTurnId = newTurnId
        }

        if (!hasPreview) {
            activeKey = null
            return null
        }

        // The counter only grows (live-1, live-2, …), so a new preview never reuses a moved key.
        return activeKey ?: run {
            seq += 1
            "live-$seq".also { activeKey = it }
        }
    }

    /**
     * This is Any because it holds a moved String key or the Long id.
     */
    fun keyFor(turn: DialogueTurn): Any = finalKeys[turn.id] ?: turn.id
}
