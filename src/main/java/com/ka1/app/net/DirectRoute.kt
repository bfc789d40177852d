package com.ka1.app.net

import android.content.Context
import android.content.SharedPreferences
import java.net.InetAddress
import java.net.UnknownHostException
import okhttp3.Dns
import org.json.JSONObject

/**
 * OkHttp [Dns] that merges the system resolver's answer with a per-host table
 * of fallback addresses. The table starts from a built-in bootstrap, can be
 * refreshed from the API and is persisted in SharedPreferences.
 */
object DirectRoute : Dns {
    private const val KEY_ENDPOINTS = "endpoints"
    private const val PREFS = "ka1_direct_route"

    private val bootstrap: Map<String, List<String>> = mapOf(
        "api.service.example" to listOf(""),
        "asr.service.example" to listOf(""),
        "service.example" to listOf(""),
    )

    @Volatile
    private var endpoints: Map<String, List<String>> = bootstrap

    @Volatile
    private var prefs: SharedPreferences? = null

    /** Set up persistence and load the stored table, if any. Does nothing once bound. */
    fun bind(context: Context) {
        if (prefs != null) return
        val p = context.applicationContext.getSharedPreferences(PREFS, 0)
        prefs = p
        p.getString(KEY_ENDPOINTS, null)?.let { raw ->
            runCatching { parse(raw) }.getOrNull()?.takeIf { it.isNotEmpty() }?.let { endpoints = it }
        }
    }

    /** Fetch the current endpoint table (GET /endpoints) and persist it. Errors are
     *  ignored — the live table simply stays as it was. */
    suspend fun refresh() {
        val obj = runCatching { Api.get("/endpoints") }.getOrNull() ?: return
        val table = obj.optJSONObject("endpoints") ?: return
        val parsed = parseObject(table)
        if (parsed.isEmpty()) return
        endpoints = parsed
        prefs?.edit()?.putString(KEY_ENDPOINTS, table.toString())?.apply()
    }

    override fun lookup(hostname: String): List<InetAddress> {
        // System resolver first; the table's addresses for this host are merged in as fallback.
        val system = runCatching { Dns.SYSTEM.lookup(hostname) }.getOrDefault(emptyList())
        val injected = endpoints[hostname].orEmpty().mapNotNull { ip ->
            runCatching { InetAddress.getByAddress(hostname, InetAddress.getByName(ip).address) }.getOrNull()
        }
        val merged = DirectRoutePolicy.merge(system, injected)
        if (merged.isEmpty()) throw UnknownHostException(hostname)
        return merged
    }

    private fun parse(raw: String): Map<String, List<String>> = parseObject(JSONObject(raw))

    private fun parseObject(obj: JSONObject): Map<String, List<String>> {
        val out = mutableMapOf<String, List<String>>()
        obj.keys().forEach { host ->
            val arr = obj.optJSONArray(host) ?: return@forEach
            val list = (0 until arr.length()).mapNotNull { arr.optString(it)?.takeIf(String::isNotBlank) }
            if (list.isNotEmpty()) out[host] = list
        }
        return out
    }
}
