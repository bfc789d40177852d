/*
 * A folder with an id and name, holding history items.
 */
package com.ka1.app.core

data class Folder(val id: String, val name: String, val items: List<HistoryItem> = emptyList())
