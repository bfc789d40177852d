/*
 * Turns a JSON string into an UpdateManifest and reports every failure as
 * IllegalArgumentException, so callers handle only one exception type. The required fields are
 * read first, then the optional size.
 */
package com.ka1.app.update

import org.json.JSONObject

object UpdateManifestParser {
    fun parse(json: String): UpdateManifest {
        // Malformed JSON, such as an empty string, is rethrown with the original error attached as
        // its cause.
        val root = try { JSONObject(json) } catch (error: Throwable) {
            throw IllegalArgumentException("Invalid update manifest", error)
        }
        fun requiredInt(name: String): Int {
            // An absent key and an explicit JSON null both count as Missing. A present value that
            // getInt cannot convert is reported as Invalid instead.
            if (!root.has(name) || root.isNull(name)) throw IllegalArgumentException("Missing $name")
            return try { root.getInt(name) } catch (error: Throwable) {
                throw IllegalArgumentException("Invalid $name", error)
            }
        }
        fun requiredString(name: String): String {
            if (!root.has(name) || root.isNull(name)) throw IllegalArgumentException("Missing $name")
            return try { root.getString(name) } catch (error: Throwable) {
                throw IllegalArgumentException("Invalid $name", error)
            }.takeIf { it.isNotBlank() } ?: throw IllegalArgumentException("Missing $name")
        }
        return UpdateManifest(
            versionCode = requiredInt("versionCode"),
            minVersionCode = requiredInt("minVersionCode"),
            apkUrl = requiredString("apkUrl"),
            sha256 = requiredString("sha256"),
            sizeBytes = if (root.has("sizeBytes") && !root.isNull("sizeBytes")) {
                try { root.getLong("sizeBytes") } catch (error: Throwable) {
                    throw IllegalArgumentException("Invalid sizeBytes", error)
                }
            } else null,
        )
    }
}
