/*
 * Persists history and folder lists as JSON strings in one private shared-preferences file, with
 * every key suffixed by the current user id, or by guest when no id is set. Set currentUserId
 * before loading or saving, because scoped reads it on each call; changing it switches which lists
 * are seen. Reads turn malformed data into an empty list, and writes are applied asynchronously.
 */
package com.ka1.app.core

import android.content.Context
import org.json.JSONArray
import org.json.JSONObject

class Store(context: Context) {
    private val sp = context.getSharedPreferences("ka1_store", Context.MODE_PRIVATE)

    var currentUserId: String? = null

    /**
     * Base "history" with user "u7" gives "history__u7"; a null or empty id gives
     * "history__guest".
     */
    private fun scoped(base: String): String {
        val uid = currentUserId
        return if (uid.isNullOrEmpty()) "${base}__guest" else "${base}__${uid}"
    }

    /** One-time migration: copy legacy keys → current-user keys. Idempotent. */
    fun migrateLegacyIfNeeded() {
        val uid = currentUserId
        // Without a user id there is no target key, so legacy data stays where it is.
        if (uid.isNullOrEmpty()) return
        val edit = sp.edit()
        for (base in listOf("history", "folders")) {
            val legacy = base
            val target = "${base}__${uid}"
            val legacyValue = sp.getString(legacy, null)
            // Copies only while the user key is still unset, so existing user data is never
            // overwritten. The legacy key is removed either way, which makes a second run a no-op.
            if (legacyValue != null && sp.getString(target, null) == null) {
                edit.putString(target, legacyValue)
            }
            edit.remove(legacy)
        }
        edit.apply()
    }

    /** Erase a user's scoped local data. */
    fun wipeUser(uid: String) {
        // Builds the keys from the given uid rather than through scoped, so any user's data can be
        // erased whatever currentUserId holds.
        sp.edit()
            .remove("history__${uid}")
            .remove("folders__${uid}")
            .apply()
    }

    private fun load(key: String): List<HistoryItem> {
        val raw = sp.getString(scoped(key), null) ?: return emptyList()
        // A parse failure, including a non-object element, discards the whole list rather than
        // returning part of it. Items the decoder maps to null are skipped one by one.
        return runCatching {
            val arr = JSONArray(raw)
            val out = mutableListOf<HistoryItem>()
            for (i in 0 until arr.length()) {
                decodeHistoryItem(arr.getJSONObject(i))?.let { out.add(it) }
            }
            out
        }.getOrDefault(emptyList())
    }

    private fun save(key: String, list: List<HistoryItem>) {
        val arr = JSONArray()
        for (item in list) arr.put(encodeHistoryItem(item))
        sp.edit().putString(scoped(key), arr.toString()).apply()
    }

    fun loadHistory(): List<HistoryItem> = load("history")
    fun saveHistory(list: List<HistoryItem>) {
        // Only the first 100 entries of the given list are stored; the rest are dropped.
        save("history", list.take(100))
    }

    fun loadFolders(): List<Folder> {
        val raw = sp.getString(scoped("folders"), null) ?: return emptyList()
        return runCatching {
            val arr = JSONArray(raw)
            val out = ArrayList<Folder>(arr.length())
            for (i in 0 until arr.length()) {
                val f = arr.getJSONObject(i)
                // A folder without an items array loads as empty; a missing id or name becomes an
                // empty string through optString.
                val itemsArr = f.optJSONArray("items") ?: JSONArray()
                val items = mutableListOf<HistoryItem>()
                for (j in 0 until itemsArr.length()) {
                    decodeHistoryItem(itemsArr.getJSONObject(j))?.let { items.add(it) }
                }
                out.add(Folder(id = f.optString("id"), name = f.optString("name"), items = items))
            }
            out
        }.getOrDefault(emptyList())
    }

    fun saveFolders(list: List<Folder>) {
        val arr = JSONArray()
        for (folder in list) {
            val itemsArr = JSONArray()
            for (item in folder.items) itemsArr.put(encodeHistoryItem(item))
            arr.put(JSONObject()
                .put("id", folder.id)
                .put("name", folder.name)
                .put("items", itemsArr))
        }
        sp.edit().putString(scoped("folders"), arr.toString()).apply()
    }
}
