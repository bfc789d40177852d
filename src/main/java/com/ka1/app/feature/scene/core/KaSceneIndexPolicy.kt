package com.ka1.app.feature.scene.core

import java.time.Instant

/**
 * Pure functions that build and reconcile list index entries (see [KaSceneIndex]). No IO, all
 * deterministic.
 *
 * **Title fallback**: the title the user filled in (non-empty after trim) comes first; otherwise,
 * in order, the first of nickname → peer display name → name in the peer's language → custom scene
 * name that is non-empty after trim; if all are empty the title is the empty string, and the UI
 * falls back to the preset name key that [fallbackTitleKey] gives.
 *
 * **Reconciling**: the orphan scan at start-up reconciles disk and index as sets. This object only
 * provides the **pure** set operations and touches no files; the caller does the IO and deleting
 * from the result.
 */
object KaSceneIndexPolicy {

    /**
     * preset → the "resource key" of its display name (the pure layer gives keys, not wording; the
     * UI layer maps them).
     */
    fun fallbackTitleKey(preset: KaScenePreset): String = when (preset) {
        // These are resource keys, not display text; the UI layer maps them to names, so a renamed
        // key needs its mapping changed too.
        KaScenePreset.Partner -> "scene.preset.partner"
        KaScenePreset.Friend -> "scene.preset.friend"
        KaScenePreset.Colleague -> "scene.preset.colleague"
        KaScenePreset.Teacher -> "scene.preset.teacher"
        KaScenePreset.Client -> "scene.preset.client"
        KaScenePreset.Landlord -> "scene.preset.landlord"
        KaScenePreset.ShopStaff -> "scene.preset.shop_staff"
        KaScenePreset.Custom -> "scene.preset.custom"
    }

    /**
     * Builds a normal entry from a session snapshot.
     *
     * - `title`: filled in by the user (non-empty after trim) → used; otherwise the first non-empty
     *   fallback name, or the empty string if all are empty.
     * - `messageCount` is the session's message count; `sizeBytes` comes from the caller (negative
     *   as 0), `pointsSpent` is the session's accumulated points (negative as 0).
     */
    fun makeEntry(
        session: KaSceneSession,
        fileByteSize: Int,
    ): KaSceneIndexEntry {
        val s = session.settings
        val user = s.title.trim()
        // The user's name comes first; otherwise the first non-empty after trim of nickname →
        // display name → name in the peer's language → custom scene name
        val titleOut = if (user.isNotEmpty()) {
            user
        } else {
            // List order sets precedence, and null or whitespace-only names are skipped. If all
            // are blank, `user` is already empty, so the title is "" and the UI falls back to
            // fallbackTitleKey.
            listOf(
                s.peerProfile.nickname,
                s.peerProfile.displayName,
                s.peerProfile.nameInPeerLanguage,
                s.customSceneName,
            ).firstNotNullOfOrNull { (it ?: "").trim().ifEmpty { null } } ?: user
        }
        return KaSceneIndexEntry(
            id = session.id,
            preset = s.preset,
            title = titleOut,
            fallbackTitleKey = fallbackTitleKey(s.preset),
            createdAt = session.createdAt,
            updatedAt = session.updatedAt,
            messageCount = session.messages.size,
            fileByteSize = fileByteSize.coerceAtLeast(0),
            totalPointsSpent = session.usage.totalPointsSpent.coerceAtLeast(0),
            health = KaSceneEntryHealth.Ok,
            healthDetail = null,
        )
    }

    /**
     * upsert: replaces the old entry with the same id by the given new or changed entry (or appends
     * it), and re-sorts **by updatedAt, descending**. Returns the new index (version 1, with
     * [now]).
     */
    fun upsert(entry: KaSceneIndexEntry, index: KaSceneIndex, now: Instant): KaSceneIndex {
        val list = index.entries.toMutableList()
        // Only the first entry with a matching id is replaced; an unknown id is appended.
        val i = list.indexOfFirst { it.id == entry.id }
        if (i >= 0) list[i] = entry else list.add(entry)
        // Re-sorts on every upsert because a changed updatedAt can move the entry.
        return KaSceneIndex(KaSceneSchema.current, now, sorted(list))
    }

    /** Removes an entry. Returns the new index (the caller deletes the session file on disk). */
    fun remove(id: String, index: KaSceneIndex, now: Instant): KaSceneIndex =
        KaSceneIndex(KaSceneSchema.current, now, index.entries.filterNot { it.id == id })

    /** Marks an entry's health; returns the index unchanged when the id is not found. */
    fun mark(
        id: String,
        health: KaSceneEntryHealth,
        detail: String?,
        index: KaSceneIndex,
        now: Instant,
    ): KaSceneIndex {
        val list = index.entries.toMutableList()
        val i = list.indexOfFirst { it.id == id }
        if (i < 0) return index
        // Keeps list order and updatedAt unchanged; a null detail clears the previous
        // healthDetail.
        list[i] = list[i].copy(health = health, healthDetail = detail)
        return KaSceneIndex(KaSceneSchema.current, now, list)
    }

    /** By updatedAt, descending (equal times by id, ascending). */
    fun sorted(entries: List<KaSceneIndexEntry>): List<KaSceneIndexEntry> =
        entries.sortedWith(compareByDescending<KaSceneIndexEntry> { it.updatedAt }.thenBy { it.id })

    /**
     * Start-up reconciling: `existingSessionIDs` = the ids of the session files that exist; returns
     * the orphan file ids (= on disk, not in the index, sorted) and the new index without the stale
     * rows (= in the index, not on disk). This function only returns the result + the new index; it
     * **deletes no files**.
     */
    fun reconcile(index: KaSceneIndex, existingSessionIDs: Set<String>, now: Instant): Reconciled {
        // Example: index {a, b}, files {b, c} keeps b and drops the stale row a.
        val keptEntries = index.entries.filter { it.id in existingSessionIDs }            // in the index & on disk
        // c is reported as an orphan; sorting makes the result independent of set iteration order.
        val orphanFiles = existingSessionIDs.minus(keptEntries.map { it.id }.toSet()).sorted() // on disk & not in the index
        return Reconciled(index = KaSceneIndex(KaSceneSchema.current, now, sorted(keptEntries)), orphanFileIDs = orphanFiles)
    }

    data class Reconciled(
        /** The clean index after removing stale rows. */
        val index: KaSceneIndex,
        /** Ids of orphan session files: on disk but not in the index. */
        val orphanFileIDs: List<String>,
    )

    /** Lets the list fall back to a safe placeholder title for a "damaged" entry. */
    fun placeholderEntry(id: String, health: KaSceneEntryHealth, detail: String?, fileByteSize: Int, now: Instant): KaSceneIndexEntry =
        KaSceneIndexEntry(
            id = id, preset = KaScenePreset.Custom, title = "", fallbackTitleKey = "scene.error.e2.title",
            createdAt = now, updatedAt = now, messageCount = 0,
            fileByteSize = fileByteSize.coerceAtLeast(0), totalPointsSpent = 0, health = health, healthDetail = detail,
        )
}
