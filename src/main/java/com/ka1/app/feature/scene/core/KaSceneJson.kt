/*
 * Converts the scene session model, its session index and its backup envelope and payload to and
 * from org.json objects. Every encode overload builds a fresh JSONObject and calls the overload
 * for each nested type, so a session becomes settings, messages and usage, and the settings in
 * turn become profiles, emotions and memos. The decode functions read the same keys in the same
 * nesting. Optional fields are left out when null on encode, and they read back as null whether
 * the key is absent or holds JSON null. Required keys use get* calls, and each wire enum goes
 * through a lookup that throws JSONException when the value matches nothing, so one bad nested
 * value fails the whole top-level decode.
 */
package com.ka1.app.feature.scene.core

import java.time.Instant
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Pure JSON encoding and decoding for Scene. Field names are fixed; for the date format see
 * [KaSceneCoding]. Enums always use their wire values.
 */
object KaSceneJson {

    // region —— Session / sub-model encoding ——

    fun encode(session: KaSceneSession): JSONObject = JSONObject().apply {
        // The session's schemaVersion is written as given and is not checked here; decodeSession
        // reads it back with getInt.
        put("schemaVersion", session.schemaVersion)
        put("id", session.id)
        // Dates are written as whatever KaSceneCoding.encodeDate returns, and required dates come
        // back through KaSceneCoding.requireDate.
        put("createdAt", KaSceneCoding.encodeDate(session.createdAt))
        put("updatedAt", KaSceneCoding.encodeDate(session.updatedAt))
        put("settings", encode(session.settings))
        // Messages go into the array in list order, and decodeSession maps them back by index, so
        // their order survives a round trip.
        put("messages", JSONArray().apply { session.messages.forEach { put(encode(it)) } })
        put("usage", encode(session.usage))
        // A null draft leaves the key out, which optStr turns back into null on decode.
        session.inputDraft?.let { put("inputDraft", it) }
    }

    /**
     * The preset and the address form are stored by their wire value. decodeSettings throws "bad
     * preset" or "bad address" when fromWire returns null for the stored string.
     */
    fun encode(settings: KaSceneSettings): JSONObject = JSONObject().apply {
        put("preset", settings.preset.wire)
        settings.customSceneName?.let { put("customSceneName", it) }
        put("title", settings.title)
        put("myProfile", encode(settings.myProfile))
        put("peerProfile", encode(settings.peerProfile))
        put("intimacy", settings.intimacy)
        // The intimacy cap override is written only when set. intimacy itself is always written,
        // because decodeSettings reads it with getInt.
        settings.intimacyCapOverride?.let { put("intimacyCapOverride", it) }
        put("address", settings.address.wire)
        put("addressSwitchAnswered", settings.addressSwitchAnswered)
        settings.genderPromptDismissed?.let { put("genderPromptDismissed", it) }
        // The nested selection is written with the KaEmotionSelection overload. decodeSettings
        // skips decodeEmotion when the key is absent or null.
        settings.defaultEmotion?.let { put("defaultEmotion", encode(it)) }
        // wordMemos is always written, even when empty, because decodeSettings reads it with
        // getJSONArray and has no null fallback.
        put("wordMemos", JSONArray().apply { settings.wordMemos.forEach { put(encode(it)) } })
        // A null list leaves the key out, while an empty list writes []. decodeSettings keeps the
        // two apart, so absent or null becomes null and [] becomes an empty list.
        settings.customEmotions?.let { list ->
            put("customEmotions", JSONArray().apply { list.forEach { put(encode(it)) } })
        }
        settings.myProfileFollowsGlobal?.let { put("myProfileFollowsGlobal", it) }
        // These four keys are required on decode through getBoolean and getString, so they are
        // written unconditionally.
        put("matEnabledForCompose", settings.matEnabledForCompose)
        put("myLanguage", settings.myLanguage)
        put("peerLanguage", settings.peerLanguage)
    }

    /**
     * Three name fields, the age and the note are optional. The gender wire value and the tag
     * array are always present.
     */
    fun encode(profile: KaScenePersonProfile): JSONObject = JSONObject().apply {
        profile.displayName?.let { put("displayName", it) }
        profile.nameInPeerLanguage?.let { put("nameInPeerLanguage", it) }
        profile.nickname?.let { put("nickname", it) }
        put("gender", profile.gender.wire)
        profile.age?.let { put("age", it) }
        // The tags are copied into a JSONArray in list order, and decodeProfile reads them back
        // element by element through strings().
        put("personalityTags", JSONArray(profile.personalityTags))
        profile.personalityNote?.let { put("personalityNote", it) }
    }

    /**
     * The customID is written only when non-null. The emotion wire value and the intensity are
     * always present.
     */
    fun encode(selection: KaEmotionSelection): JSONObject = JSONObject().apply {
        put("emotion", selection.emotion.wire)
        put("intensity", selection.intensity)
        selection.customID?.let { put("customID", it) }
    }

    /**
     * The memo kind is written by wire value and matched against KaWordMemoKind.entries on decode.
     */
    fun encode(memo: KaWordMemo): JSONObject = JSONObject().apply {
        put("id", memo.id)
        put("terms", JSONArray(memo.terms))
        put("kind", memo.kind.wire)
    }

    fun encode(emotion: KaSceneCustomEmotion): JSONObject = JSONObject().apply {
        put("id", emotion.id)
        put("name", emotion.name)
        emotion.desc?.let { put("desc", it) }
    }

    /**
     * Six optional fields (resultText, note, emotion, rawOutput, detailRaw, contextOnly) are
     * written only when non-null. The rest are required by decodeMessage.
     */
    fun encode(message: KaSceneMessage): JSONObject = JSONObject().apply {
        put("id", message.id)
        put("direction", message.direction.wire)
        put("sourceText", message.sourceText)
        message.resultText?.let { put("resultText", it) }
        message.note?.let { put("note", it) }
        put("isComplete", message.isComplete)
        put("pointsSpent", message.pointsSpent)
        message.emotion?.let { put("emotion", encode(it)) }
        message.rawOutput?.let { put("rawOutput", it) }
        message.detailRaw?.let { put("detailRaw", it) }
        message.contextOnly?.let { put("contextOnly", it) }
        put("createdAt", KaSceneCoding.encodeDate(message.createdAt))
    }

    fun encode(usage: KaSceneSessionUsage): JSONObject = JSONObject().apply {
        put("totalPointsSpent", usage.totalPointsSpent)
        put("translateCount", usage.translateCount)
        // lastTranslateAt is the only date in this model that may be left out. decodeUsage hands
        // the possibly null string to KaSceneCoding.decodeDate instead of requireDate.
        usage.lastTranslateAt?.let { put("lastTranslateAt", KaSceneCoding.encodeDate(it)) }
    }

    // endregion

    // region —— Index encoding ——

    fun encode(index: KaSceneIndex): JSONObject = JSONObject().apply {
        // The index keeps its own schemaVersion and updatedAt, separate from those of each
        // session.
        put("schemaVersion", index.schemaVersion)
        put("updatedAt", KaSceneCoding.encodeDate(index.updatedAt))
        put("entries", JSONArray().apply { index.entries.forEach { put(encode(it)) } })
    }

    /**
     * Each entry copies summary figures (message count, byte size, points) so a listing can show
     * them without decoding the session itself.
     */
    fun encode(entry: KaSceneIndexEntry): JSONObject = JSONObject().apply {
        put("id", entry.id)
        put("preset", entry.preset.wire)
        put("title", entry.title)
        put("fallbackTitleKey", entry.fallbackTitleKey)
        put("createdAt", KaSceneCoding.encodeDate(entry.createdAt))
        put("updatedAt", KaSceneCoding.encodeDate(entry.updatedAt))
        put("messageCount", entry.messageCount)
        put("fileByteSize", entry.fileByteSize)
        put("totalPointsSpent", entry.totalPointsSpent)
        // health is written by wire value and matched against KaSceneEntryHealth.entries on
        // decode; healthDetail is optional.
        put("health", entry.health.wire)
        entry.healthDetail?.let { put("healthDetail", it) }
    }

    // endregion

    // region —— Backup envelope encoding ——

    fun encode(envelope: KaSceneBackupEnvelope): JSONObject = JSONObject().apply {
        // Every envelope field is required by decodeEnvelope. payloadBase64 is stored and read
        // back as an opaque string, and nothing here turns it into a KaSceneBackupPayload.
        put("format", envelope.format)
        put("schemaVersion", envelope.schemaVersion)
        put("minimumReaderVersion", envelope.minimumReaderVersion)
        put("createdAt", KaSceneCoding.encodeDate(envelope.createdAt))
        put("sessionCount", envelope.sessionCount)
        put("kdf", envelope.kdf)
        put("kdfIterations", envelope.kdfIterations)
        put("kdfSaltBase64", envelope.kdfSaltBase64)
        put("cipher", envelope.cipher)
        put("payloadBase64", envelope.payloadBase64)
    }

    /** The backup's plain-text pack. */
    fun encode(payload: KaSceneBackupPayload): JSONObject = JSONObject().apply {
        // Each session is encoded with the full session overload, so the payload carries complete
        // sessions and not index entries.
        put("schemaVersion", payload.schemaVersion)
        put("exportedAt", KaSceneCoding.encodeDate(payload.exportedAt))
        put("sessions", JSONArray().apply { payload.sessions.forEach { put(encode(it)) } })
    }

    // endregion

    // region —— Decoding —— Optional fields are tested with has()+isNull(); an invalid enum value
    // throws JSONException.

    private fun JSONObject.optStr(key: String): String? =
        if (!has(key) || isNull(key)) null else getString(key)

    /**
     * When the key exists and is not null, getInt throws JSONException if the value cannot be read
     * as an int, so a malformed optional value fails the decode.
     */
    private fun JSONObject.optIntOrNull(key: String): Int? =
        if (!has(key) || isNull(key)) null else getInt(key)

    private fun JSONObject.optBoolOrNull(key: String): Boolean? =
        if (!has(key) || isNull(key)) null else getBoolean(key)

    /**
     * Maps indices 0 until length() to getString, keeping element order; an empty array gives an
     * empty list.
     */
    private fun JSONArray.strings(): List<String> = (0 until length()).map { getString(it) }

    /**
     * A missing required key, or any message that fails decodeMessage, throws out of the whole
     * call, so no partly decoded session is returned.
     */
    fun decodeSession(obj: JSONObject): KaSceneSession {
        val messagesArr = obj.getJSONArray("messages")
        return KaSceneSession(
            schemaVersion = obj.getInt("schemaVersion"),
            id = obj.getString("id"),
            createdAt = KaSceneCoding.requireDate(obj, "createdAt"),
            updatedAt = KaSceneCoding.requireDate(obj, "updatedAt"),
            settings = decodeSettings(obj.getJSONObject("settings")),
            messages = (0 until messagesArr.length()).map { decodeMessage(messagesArr.getJSONObject(it)) },
            usage = decodeUsage(obj.getJSONObject("usage")),
            inputDraft = obj.optStr("inputDraft"),
        )
    }

    fun decodeSettings(obj: JSONObject): KaSceneSettings {
        val memosArr = obj.getJSONArray("wordMemos")
        // customEmotions uses the same absent-or-null test as optStr, so an explicit JSON null
        // gives null and not an empty list.
        val customArr = if (!obj.has("customEmotions") || obj.isNull("customEmotions")) null
            else obj.getJSONArray("customEmotions")
        return KaSceneSettings(
            preset = KaScenePreset.fromWire(obj.getString("preset"))
                ?: throw JSONException("bad preset"),
            customSceneName = obj.optStr("customSceneName"),
            title = obj.getString("title"),
            myProfile = decodeProfile(obj.getJSONObject("myProfile")),
            peerProfile = decodeProfile(obj.getJSONObject("peerProfile")),
            intimacy = obj.getInt("intimacy"),
            intimacyCapOverride = obj.optIntOrNull("intimacyCapOverride"),
            address = KaAddressForm.fromWire(obj.getString("address"))
                ?: throw JSONException("bad address"),
            addressSwitchAnswered = obj.getBoolean("addressSwitchAnswered"),
            genderPromptDismissed = obj.optBoolOrNull("genderPromptDismissed"),
            defaultEmotion = if (!obj.has("defaultEmotion") || obj.isNull("defaultEmotion")) null
                else decodeEmotion(obj.getJSONObject("defaultEmotion")),
            wordMemos = (0 until memosArr.length()).map { decodeMemo(memosArr.getJSONObject(it)) },
            customEmotions = customArr?.let { arr ->
                (0 until arr.length()).map { decodeCustomEmotion(arr.getJSONObject(it)) }
            },
            myProfileFollowsGlobal = obj.optBoolOrNull("myProfileFollowsGlobal"),
            matEnabledForCompose = obj.getBoolean("matEnabledForCompose"),
            myLanguage = obj.getString("myLanguage"),
            peerLanguage = obj.getString("peerLanguage"),
        )
    }

    /**
     * Gender uses a linear search over KaSceneGender.entries instead of a fromWire helper.
     * getString runs inside the lambda, so a missing key throws on the first comparison, and an
     * unmatched value throws "bad gender".
     */
    fun decodeProfile(obj: JSONObject): KaScenePersonProfile = KaScenePersonProfile(
        displayName = obj.optStr("displayName"),
        nameInPeerLanguage = obj.optStr("nameInPeerLanguage"),
        nickname = obj.optStr("nickname"),
        gender = KaSceneGender.entries.firstOrNull { it.wire == obj.getString("gender") }
            ?: throw JSONException("bad gender"),
        age = obj.optIntOrNull("age"),
        personalityTags = obj.getJSONArray("personalityTags").strings(),
        personalityNote = obj.optStr("personalityNote"),
    )

    /**
     * A wire value for which KaEmotion.fromWire returns null throws "bad emotion", which also
     * fails any message or settings object that holds this selection.
     */
    fun decodeEmotion(obj: JSONObject): KaEmotionSelection = KaEmotionSelection(
        emotion = KaEmotion.fromWire(obj.getString("emotion"))
            ?: throw JSONException("bad emotion"),
        intensity = obj.getInt("intensity"),
        customID = obj.optStr("customID"),
    )

    /**
     * terms keeps the stored order, and an unknown kind throws "bad memo kind".
     */
    fun decodeMemo(obj: JSONObject): KaWordMemo = KaWordMemo(
        id = obj.getString("id"),
        terms = obj.getJSONArray("terms").strings(),
        kind = KaWordMemoKind.entries.firstOrNull { it.wire == obj.getString("kind") }
            ?: throw JSONException("bad memo kind"),
    )

    fun decodeCustomEmotion(obj: JSONObject): KaSceneCustomEmotion = KaSceneCustomEmotion(
        id = obj.getString("id"),
        name = obj.getString("name"),
        desc = obj.optStr("desc"),
    )

    /**
     * The nested emotion is decoded only when the key holds a non-null value, and createdAt is
     * required through requireDate.
     */
    fun decodeMessage(obj: JSONObject): KaSceneMessage = KaSceneMessage(
        id = obj.getString("id"),
        direction = KaSceneTranslateDirection.fromWire(obj.getString("direction"))
            ?: throw JSONException("bad direction"),
        sourceText = obj.getString("sourceText"),
        resultText = obj.optStr("resultText"),
        note = obj.optStr("note"),
        isComplete = obj.getBoolean("isComplete"),
        pointsSpent = obj.getInt("pointsSpent"),
        emotion = if (!obj.has("emotion") || obj.isNull("emotion")) null
            else decodeEmotion(obj.getJSONObject("emotion")),
        rawOutput = obj.optStr("rawOutput"),
        detailRaw = obj.optStr("detailRaw"),
        contextOnly = obj.optBoolOrNull("contextOnly"),
        createdAt = KaSceneCoding.requireDate(obj, "createdAt"),
    )

    /**
     * Both counters are required ints. Only lastTranslateAt is optional, and it is passed to
     * decodeDate even when optStr returned null.
     */
    fun decodeUsage(obj: JSONObject): KaSceneSessionUsage = KaSceneSessionUsage(
        totalPointsSpent = obj.getInt("totalPointsSpent"),
        translateCount = obj.getInt("translateCount"),
        lastTranslateAt = KaSceneCoding.decodeDate(obj.optStr("lastTranslateAt")),
    )

    /**
     * Entries are decoded in array order, and one bad entry makes the whole index decode throw.
     */
    fun decodeIndex(obj: JSONObject): KaSceneIndex {
        val entriesArr = obj.getJSONArray("entries")
        return KaSceneIndex(
            schemaVersion = obj.getInt("schemaVersion"),
            updatedAt = KaSceneCoding.requireDate(obj, "updatedAt"),
            entries = (0 until entriesArr.length()).map { decodeEntry(entriesArr.getJSONObject(it)) },
        )
    }

    /**
     * Unknown preset or health values throw "bad preset" or "bad health". fileByteSize is read
     * with getInt, matching how it is written.
     */
    fun decodeEntry(obj: JSONObject): KaSceneIndexEntry = KaSceneIndexEntry(
        id = obj.getString("id"),
        preset = KaScenePreset.fromWire(obj.getString("preset"))
            ?: throw JSONException("bad preset"),
        title = obj.getString("title"),
        fallbackTitleKey = obj.getString("fallbackTitleKey"),
        createdAt = KaSceneCoding.requireDate(obj, "createdAt"),
        updatedAt = KaSceneCoding.requireDate(obj, "updatedAt"),
        messageCount = obj.getInt("messageCount"),
        fileByteSize = obj.getInt("fileByteSize"),
        totalPointsSpent = obj.getInt("totalPointsSpent"),
        health = KaSceneEntryHealth.entries.firstOrNull { it.wire == obj.getString("health") }
            ?: throw JSONException("bad health"),
        healthDetail = obj.optStr("healthDetail"),
    )

    /**
     * Reads each envelope field with getString or getInt and does no further checks on format,
     * version or cipher values.
     */
    fun decodeEnvelope(obj: JSONObject): KaSceneBackupEnvelope = KaSceneBackupEnvelope(
        format = obj.getString("format"),
        schemaVersion = obj.getInt("schemaVersion"),
        minimumReaderVersion = obj.getInt("minimumReaderVersion"),
        createdAt = KaSceneCoding.requireDate(obj, "createdAt"),
        sessionCount = obj.getInt("sessionCount"),
        kdf = obj.getString("kdf"),
        kdfIterations = obj.getInt("kdfIterations"),
        kdfSaltBase64 = obj.getString("kdfSaltBase64"),
        cipher = obj.getString("cipher"),
        payloadBase64 = obj.getString("payloadBase64"),
    )

    /**
     * Decodes the plain-text pack of sessions; any session that fails decodeSession makes the
     * whole payload throw.
     */
    fun decodePayload(obj: JSONObject): KaSceneBackupPayload {
        val sessionsArr = obj.getJSONArray("sessions")
        return KaSceneBackupPayload(
            schemaVersion = obj.getInt("schemaVersion"),
            exportedAt = KaSceneCoding.requireDate(obj, "exportedAt"),
            sessions = (0 until sessionsArr.length()).map { decodeSession(sessionsArr.getJSONObject(it)) },
        )
    }

    // endregion
}
