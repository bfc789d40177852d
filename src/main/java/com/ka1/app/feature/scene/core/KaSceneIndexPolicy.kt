package com.ka1.app.feature.scene.core

import java.time.Instant

/**
 * 列表索引条目的构造 / 归位 纯函数集（见 [KaSceneIndex]）。无 IO，全部确定性。
 *
 * **标题 fallback**：用户填的 title（trim 后非空）优先；否则依次取
 * 昵称 → 对方显示名 → 对方语言名 → 自定义场景名中第一个 trim 后非空者；都为空时标题为空串，
 * UI 回落到 [fallbackTitleKey] 给出的 preset 名 key。
 *
 * **归位**：启动孤儿扫描把磁盘/索引做集合对账。本类只提供**纯**的集合运算，
 * 不碰文件——IO/删除由调用方据结果执行。
 */
object KaSceneIndexPolicy {

    /**
     * preset → 显示名的「资源键」(纯层给键不给文案，由 UI 层映射)。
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
     * 由会话快照构造一条正常条目。
     *
     * - `title`：用户填了（trim 非空）→ 用它；否则取第一个非空的 fallback 名，都为空则为空串。
     * - `messageCount` 用会话消息条数；`sizeBytes` 由调用方传入（负值按 0），`pointsSpent` 取会话累计积分（负值按 0）。
     */
    fun makeEntry(
        session: KaSceneSession,
        fileByteSize: Int,
    ): KaSceneIndexEntry {
        val s = session.settings
        val user = s.title.trim()
        // 用户起名优先；否则按 昵称 → 显示名 → 对方语言名 → 自定义场景名 取第一个 trim 后非空的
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
     * upsert：用给定新/改后条目替换同 id 旧条目（或追加），并**按 updatedAt 降序**重排。
     * 返回新索引（version 1，带 [now]）。
     */
    fun upsert(entry: KaSceneIndexEntry, index: KaSceneIndex, now: Instant): KaSceneIndex {
        val list = index.entries.toMutableList()
        // Only the first entry with a matching id is replaced; an unknown id is appended.
        val i = list.indexOfFirst { it.id == entry.id }
        if (i >= 0) list[i] = entry else list.add(entry)
        // Re-sorts on every upsert because a changed updatedAt can move the entry.
        return KaSceneIndex(KaSceneSchema.current, now, sorted(list))
    }

    /** 删除条目。返回新索引（磁盘 session 文件另由调用方删）。 */
    fun remove(id: String, index: KaSceneIndex, now: Instant): KaSceneIndex =
        KaSceneIndex(KaSceneSchema.current, now, index.entries.filterNot { it.id == id })

    /** 标记某条健康状态；找不到该 id 时原样返回索引。 */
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

    /** 按 updatedAt 降序（同时间按 id 升序）。 */
    fun sorted(entries: List<KaSceneIndexEntry>): List<KaSceneIndexEntry> =
        entries.sortedWith(compareByDescending<KaSceneIndexEntry> { it.updatedAt }.thenBy { it.id })

    /**
     * 启动对账：`existingSessionIDs` = 实际存在的 session 文件 id 集；返回孤儿文件 id
     * （= 磁盘有、索引无，排序后）与剔除脏行（= 索引有、磁盘无）后的新索引。
     * 本函数只返结果+新索引，**不删文件**。
     */
    fun reconcile(index: KaSceneIndex, existingSessionIDs: Set<String>, now: Instant): Reconciled {
        // Example: index {a, b}, files {b, c} keeps b and drops the stale row a.
        val keptEntries = index.entries.filter { it.id in existingSessionIDs }            // 索引有&磁盘有
        // c is reported as an orphan; sorting makes the result independent of set iteration order.
        val orphanFiles = existingSessionIDs.minus(keptEntries.map { it.id }.toSet()).sorted() // 磁盘有&索引无
        return Reconciled(index = KaSceneIndex(KaSceneSchema.current, now, sorted(keptEntries)), orphanFileIDs = orphanFiles)
    }

    data class Reconciled(
        /** 清理脏行后的干净索引。 */
        val index: KaSceneIndex,
        /** 磁盘有而索引无的孤儿 session 文件 id。 */
        val orphanFileIDs: List<String>,
    )

    /** 用于列表把「损坏」条目的标题退回安全占位。 */
    fun placeholderEntry(id: String, health: KaSceneEntryHealth, detail: String?, fileByteSize: Int, now: Instant): KaSceneIndexEntry =
        KaSceneIndexEntry(
            id = id, preset = KaScenePreset.Custom, title = "", fallbackTitleKey = "scene.error.e2.title",
            createdAt = now, updatedAt = now, messageCount = 0,
            fileByteSize = fileByteSize.coerceAtLeast(0), totalPointsSpent = 0, health = health, healthDetail = detail,
        )
}
