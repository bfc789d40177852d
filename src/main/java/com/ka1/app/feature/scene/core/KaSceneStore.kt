package com.ka1.app.feature.scene.core

import android.content.Context
import android.system.ErrnoException
import java.io.File
import java.io.IOException
import java.time.Instant
import java.util.Base64
import java.util.UUID
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import org.json.JSONException
import org.json.JSONObject

/**
 * Scene sessions on disk: `index.json` (list rows) plus one `sessions/<id>.json` per scene under
 * [dir], the id of the open scene in `current`, and the encrypted backup export/import.
 * Callers stay on the main thread; files are small enough to write in place.
 */
class KaSceneStore(private val dir: File) {
    /** Told after [clearAllMessages], so an open scene screen reloads its turns. */
    var onContentCleared: (() -> Unit)? = null

    private val sessionsDir = File(dir, "sessions")
    private val indexFile = File(dir, "index.json")
    private val currentFile = File(dir, "current")
    private val cache = mutableMapOf<String, KaSceneSession>()
    private val _index = MutableStateFlow(loadIndex())
    val index: StateFlow<KaSceneIndex> = _index.asStateFlow()

    /** The scene last opened, if it is still listed and openable. */
    var currentID: String?
        get() = runCatching { currentFile.readText() }.getOrNull()
            ?.takeIf { index.value.entry(it)?.isOpenable == true }
        set(value) {
            if (value == null) currentFile.delete() else runCatching { write(currentFile, value) }
        }

    private fun sessionFile(id: String) = File(sessionsDir, "$id.json")

    /**
     * Reads the index and reconciles it with the session files: rows without a file go, files
     * without a row are deleted. An unreadable index is rebuilt from the files instead, so a lost
     * index never deletes scenes.
     */
    private fun loadIndex(): KaSceneIndex {
        val now = Instant.now()
        val ids = sessionsDir.listFiles()?.filter { it.name.endsWith(".json") }
            ?.map { it.name.removeSuffix(".json") }?.toSet().orEmpty()
        val stored = runCatching { KaSceneJson.decodeIndex(JSONObject(indexFile.readText())) }.getOrNull()
        val index = if (stored != null) {
            val r = KaSceneIndexPolicy.reconcile(stored, ids, now)
            r.orphanFileIDs.forEach { sessionFile(it).delete() }
            r.index
        } else {
            ids.fold(KaSceneIndex.empty(now)) { acc, id ->
                val entry = try {
                    KaSceneIndexPolicy.makeEntry(readSession(id), sizeOf(id))
                } catch (e: KaSceneStorageErrorReason.SessionUnreadable) {
                    KaSceneIndexPolicy.placeholderEntry(id, health(e.kind), e.kind.wire, sizeOf(id), now)
                }
                KaSceneIndexPolicy.upsert(entry, acc, now)
            }
        }
        if (stored != index) runCatching { write(indexFile, KaSceneJson.encode(index).toString()) }
        return index
    }

    private fun health(kind: KaSceneCorruptionKind) =
        if (kind == KaSceneCorruptionKind.SchemaTooNew) KaSceneEntryHealth.FromNewerApp else KaSceneEntryHealth.Unreadable

    private fun sizeOf(id: String): Int = sessionFile(id).length().toInt()

    private fun readSession(id: String): KaSceneSession {
        val text = try {
            sessionFile(id).readText()
        } catch (e: IOException) {
            throw KaSceneStorageErrorReason.SessionUnreadable(id, KaSceneCorruptionKind.Unreadable)
        }
        val obj = runCatching { JSONObject(text) }.getOrNull()
            ?: throw KaSceneStorageErrorReason.SessionUnreadable(id, KaSceneCorruptionKind.Malformed)
        val version = obj.optInt("schemaVersion", 1)
        if (!KaSceneSchema.canRead(version)) {
            val kind = if (KaSceneSchema.isFromNewerApp(version)) KaSceneCorruptionKind.SchemaTooNew else KaSceneCorruptionKind.Malformed
            throw KaSceneStorageErrorReason.SessionUnreadable(id, kind)
        }
        return try {
            KaSceneJson.decodeSession(obj)
        } catch (e: JSONException) {
            throw KaSceneStorageErrorReason.SessionUnreadable(id, KaSceneCorruptionKind.Malformed)
        }
    }

    /** The session, from memory or disk; a bad file marks its row and throws [KaSceneStorageErrorReason.SessionUnreadable]. */
    fun session(id: String): KaSceneSession {
        cache[id]?.let { return it }
        try {
            return readSession(id).also { cache[id] = it }
        } catch (e: KaSceneStorageErrorReason.SessionUnreadable) {
            setIndex(KaSceneIndexPolicy.mark(id, health(e.kind), e.kind.wire, index.value, Instant.now()))
            throw e
        }
    }

    /** Writes the session and its index row; throws [KaSceneStorageErrorReason.DiskWriteFailed]. */
    fun save(session: KaSceneSession) {
        val file = sessionFile(session.id)
        try {
            write(file, KaSceneJson.encode(session).toString())
        } catch (e: IOException) {
            throw KaSceneStorageErrorReason.DiskWriteFailed((e.cause as? ErrnoException)?.errno ?: -1)
        }
        cache[session.id] = session
        setIndex(KaSceneIndexPolicy.upsert(KaSceneIndexPolicy.makeEntry(session, file.length().toInt()), index.value, Instant.now()))
    }

    /** Applies [change] to the stored session and saves it with a fresh updatedAt. */
    fun update(id: String, change: (KaSceneSession) -> KaSceneSession): KaSceneSession =
        change(session(id)).copy(updatedAt = Instant.now()).also { save(it) }

    /**
     * A new scene with the preset's defaults; the verdict says whether the count is near the
     * limit. Throws [KaSceneCreateException] when the limit or the disk refuses.
     */
    fun create(preset: KaScenePreset, myLanguage: String, peerLanguage: String): Pair<KaSceneSession, KaSceneLimitVerdict> {
        val verdict = KaSceneStorageLimitPolicy.canCreateSession(index.value)
        if (!verdict.isAllowed) throw KaSceneCreateException(KaSceneCreateFailure.LimitReached(verdict))
        val now = Instant.now()
        val session = KaSceneSession(
            id = UUID.randomUUID().toString(),
            createdAt = now,
            updatedAt = now,
            settings = KaSceneSettingsPolicy.sanitized(KaSceneSettings.makeDefault(preset, myLanguage, peerLanguage)),
            schemaVersion = KaSceneSchema.current,
        )
        try {
            save(session)
        } catch (e: KaSceneStorageErrorReason) {
            throw KaSceneCreateException(KaSceneCreateFailure.Storage(e))
        }
        return session to verdict
    }

    fun delete(id: String) {
        sessionFile(id).delete()
        cache.remove(id)
        if (runCatching { currentFile.readText() }.getOrNull() == id) currentFile.delete()
        setIndex(KaSceneIndexPolicy.remove(id, index.value, Instant.now()))
    }

    /** Drops the closed scene from memory; its file stays as last saved. */
    fun closeSession(id: String) {
        cache.remove(id)
    }

    fun usage(): KaSceneStorageUsage = KaSceneStorageLimitPolicy.usage(index.value)

    /** Whether one more message may go into [id], by the index's sizes and counts. */
    fun appendVerdict(id: String): KaSceneLimitVerdict {
        val entry = index.value.entry(id)
        return KaSceneStorageLimitPolicy.canAppendMessage(
            entry?.messageCount ?: 0,
            (entry?.fileByteSize ?: 0).toLong(),
            usage().totalBytes,
        )
    }

    /** Empties every readable scene's messages (settings stay); unreadable ones are skipped. */
    fun clearAllMessages(): KaSceneClearResult {
        var sessions = 0
        var messages = 0
        var skipped = 0
        for (entry in index.value.entries) {
            val s = runCatching { session(entry.id) }.getOrNull()
            if (s == null) { skipped++; continue }
            if (s.messages.isEmpty()) continue
            try {
                update(s.id) { it.copy(messages = emptyList()) }
                sessions++
                messages += s.messages.size
            } catch (e: KaSceneStorageErrorReason) {
                skipped++
            }
        }
        onContentCleared?.invoke()
        return KaSceneClearResult(sessions, messages, skipped)
    }

    /**
     * Every readable scene, sealed with [passphrase] into a backup envelope (JSON bytes). Throws
     * [KaSceneBackupException] with a [KaSceneBackupExportFailure].
     */
    fun exportBackup(passphrase: String): ByteArray {
        fun fail(f: KaSceneBackupExportFailure): Nothing = throw KaSceneBackupException(f)
        if (!KaSceneBackupPolicy.isAcceptablePassphrase(passphrase)) fail(KaSceneBackupExportFailure.WeakPassphrase)
        val sessions = index.value.entries.filter { it.isOpenable }.mapNotNull { runCatching { session(it.id) }.getOrNull() }
        if (sessions.isEmpty()) fail(KaSceneBackupExportFailure.NothingToExport)
        val now = Instant.now()
        val plain = KaSceneJson.encode(KaSceneBackupPayload(KaSceneSchema.current, now, sessions)).toString().toByteArray()
        val salt = KaSceneBackupCrypto.makeSalt()
        val key = KaSceneBackupCrypto.deriveKey(passphrase, salt, KaSceneBackupCrypto.iterations)
            ?: fail(KaSceneBackupExportFailure.EncryptionFailed)
        val sealed = KaSceneBackupCrypto.seal(plain, key) ?: fail(KaSceneBackupExportFailure.EncryptionFailed)
        val b64 = Base64.getEncoder()
        val envelope = KaSceneBackupEnvelope(
            format = KaSceneBackupEnvelope.expectedFormat,
            schemaVersion = KaSceneSchema.current,
            minimumReaderVersion = KaSceneSchema.current,
            createdAt = now,
            sessionCount = sessions.size,
            kdf = KaSceneBackupEnvelope.expectedKDF,
            kdfIterations = KaSceneBackupCrypto.iterations,
            kdfSaltBase64 = b64.encodeToString(salt),
            cipher = KaSceneBackupEnvelope.expectedCipher,
            payloadBase64 = b64.encodeToString(sealed),
        )
        return KaSceneJson.encode(envelope).toString().toByteArray()
    }

    /**
     * Opens a backup with [passphrase] and stores its scenes by [policy]. Throws
     * [KaSceneBackupException] with a [KaSceneBackupImportFailure]; a wrong passphrase and a
     * tampered file both read as WrongPassphrase.
     */
    fun importBackup(data: ByteArray, passphrase: String, policy: KaSceneImportConflictPolicy): KaSceneImportPlan {
        fun fail(reason: KaSceneStorageErrorReason): Nothing =
            throw KaSceneBackupException(KaSceneBackupImportFailure.Storage(reason))
        val envelope = KaSceneBackupPolicy.parseEnvelope(data)
            .getOrElse { fail(it as? KaSceneStorageErrorReason ?: KaSceneStorageErrorReason.BackupUnrecognized("decode_failed")) }
        KaSceneBackupPolicy.reason(KaSceneBackupPolicy.validate(envelope))?.let { fail(it) }
        val salt = KaSceneBackupPolicy.base64(envelope.kdfSaltBase64) ?: ByteArray(0)
        val plain = KaSceneBackupCrypto.deriveKey(passphrase, salt, envelope.kdfIterations)
            ?.let { KaSceneBackupCrypto.open(KaSceneBackupPolicy.base64(envelope.payloadBase64)!!, it) }
            ?: throw KaSceneBackupException(KaSceneBackupImportFailure.WrongPassphrase)
        val payload = runCatching { KaSceneJson.decodePayload(JSONObject(String(plain, Charsets.UTF_8))) }
            .getOrElse { fail(KaSceneStorageErrorReason.BackupUnrecognized("payload_decode_failed")) }
        if (KaSceneSchema.isFromNewerApp(payload.schemaVersion)) {
            fail(KaSceneStorageErrorReason.BackupFromNewerApp(payload.schemaVersion, KaSceneSchema.current))
        }
        val plan = planImport(payload.sessions, policy)
        plan.toInsert.forEach { s ->
            if (s.id in plan.replaced) cache.remove(s.id)
            try {
                save(s)
            } catch (e: KaSceneStorageErrorReason) {
                fail(e)
            }
        }
        return plan
    }

    /** Matches incoming scenes to stored ones by id; new scenes beyond the count limit are rejected. */
    private fun planImport(sessions: List<KaSceneSession>, policy: KaSceneImportConflictPolicy): KaSceneImportPlan {
        val insert = mutableListOf<KaSceneSession>()
        val skipped = mutableListOf<String>()
        val replaced = mutableListOf<String>()
        val rejected = mutableListOf<String>()
        var count = index.value.openableCount
        for (s in sessions) {
            val exists = index.value.entry(s.id) != null
            when {
                exists && policy == KaSceneImportConflictPolicy.SkipExisting -> skipped += s.id
                exists && policy == KaSceneImportConflictPolicy.ReplaceExisting -> { replaced += s.id; insert += s }
                count >= KaSceneStorageLimits.default.maxSessionCount -> rejected += s.id
                else -> {
                    count++
                    insert += if (exists) s.copy(id = UUID.randomUUID().toString()) else s
                }
            }
        }
        return KaSceneImportPlan(insert, skipped, replaced, rejected)
    }

    private fun setIndex(next: KaSceneIndex) {
        _index.value = next
        runCatching { write(indexFile, KaSceneJson.encode(next).toString()) }
    }

    /** Write to a temp file and rename, so a failed write never leaves half a file. */
    private fun write(file: File, text: String) {
        file.parentFile?.mkdirs()
        val tmp = File(file.parentFile, file.name + ".tmp")
        tmp.writeText(text)
        if (!tmp.renameTo(file)) {
            tmp.delete()
            throw IOException("rename failed: ${file.name}")
        }
    }

    companion object {
        @Volatile
        private var shared: KaSceneStore? = null

        /** The store under filesDir/scene, one per files dir, shared by the scene screen and the Mine sheet. */
        fun of(context: Context): KaSceneStore = synchronized(this) {
            val dir = File(context.applicationContext.filesDir, "scene")
            shared?.takeIf { it.dir == dir } ?: KaSceneStore(dir).also { shared = it }
        }
    }
}
