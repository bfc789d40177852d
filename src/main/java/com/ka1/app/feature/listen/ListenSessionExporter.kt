/*
 * Turns a list of entries into a result holding an optional Uri.
 */
package com.ka1.app.feature.listen

import android.net.Uri

interface ListenSessionExporter {
    suspend fun export(entries: List<ListenEntry>): Result<Uri?>
}
