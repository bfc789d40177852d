/*
 * Maps entries to their source and translated text in order, skipping entries where both are
 * blank, so ids and collapse flags are left out.
 */
@file:JvmName("ListenSessionControllerKt")

package com.ka1.app.feature.listen

internal fun listenSessionContentFingerprint(entries: List<ListenEntry>): List<ListenEntryContentFingerprint> =
    entries.asSequence()
        .filter { entry -> entry.source.isNotBlank() || entry.translated.isNotBlank() }
        .map { entry -> ListenEntryContentFingerprint(entry.source, entry.translated) }
        .toList()
