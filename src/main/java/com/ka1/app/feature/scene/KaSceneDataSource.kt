/*
 * Storage contract for one scene session's state, draft text and turn list, each loaded and
 * persisted separately.
 */
package com.ka1.app.feature.scene

interface KaSceneDataSource {
    val sessionID: String

    fun loadSession(): KaSceneSessionState?
    fun persistSession(session: KaSceneSessionState)

    fun loadDraft(): String?
    fun persistDraft(text: String)

    fun loadTurns(): List<KaSceneTurn>
    fun persistTurns(turns: List<KaSceneTurn>)
    fun removeTurn(id: String)
}
