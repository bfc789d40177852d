/*
 * Converts a stored scene session and account context into the flat state the scene screen uses,
 * and folds that state back into settings. The reverse step copies the current settings, so
 * account flags and point counts never flow back.
 */
package com.ka1.app.feature.scene

import com.ka1.app.core.Lang
import com.ka1.app.feature.scene.core.KaSceneSession
import com.ka1.app.feature.scene.core.KaSceneSettings

// Two-way mapping between settings and session state.
object KaSceneStateMapping {
    /**
     * Missing values get defaults here. A title of only spaces becomes null, and any other title
     * is trimmed. An unknown language code falls back to ZH or RU. Null flags become true or
     * false, and a null emotion list becomes empty.
     */
    fun state(session: KaSceneSession, account: KaSceneAccountContext) = KaSceneSessionState(
        sessionID = session.id,
        preset = session.settings.preset,
        customTitle = session.settings.title.trim().ifEmpty { null },
        myLang = Lang.byCode(session.settings.myLanguage) ?: Lang.ZH,
        peerLang = Lang.byCode(session.settings.peerLanguage) ?: Lang.RU,
        myProfile = session.settings.myProfile,
        myProfileFollowsGlobal = session.settings.myProfileFollowsGlobal ?: true,
        peerProfile = session.settings.peerProfile,
        genderPromptDismissed = session.settings.genderPromptDismissed ?: false,
        intimacy = session.settings.intimacy,
        intimacyCapOverride = session.settings.intimacyCapOverride,
        address = session.settings.address,
        emotion = session.settings.defaultEmotion,
        memos = session.settings.wordMemos,
        customEmotions = session.settings.customEmotions ?: emptyList(),
        balancePoints = account.balancePoints,
        spentPoints = session.usage.totalPointsSpent,
        isAuthenticated = account.isAuthenticated,
        isAgeAllowed = account.isAgeAllowed,
        isFeatureEnabled = account.isFeatureEnabled
    )

    /**
     * Undoes the defaults from state: a null title is stored as an empty string, and an empty
     * emotion list is stored as null.
     */
    fun settings(session: KaSceneSessionState, current: KaSceneSettings) = current.copy(
        preset = session.preset,
        title = session.customTitle.orEmpty(),
        myLanguage = session.myLang.code,
        peerLanguage = session.peerLang.code,
        myProfile = session.myProfile,
        myProfileFollowsGlobal = session.myProfileFollowsGlobal,
        peerProfile = session.peerProfile,
        genderPromptDismissed = session.genderPromptDismissed,
        intimacy = session.intimacy,
        intimacyCapOverride = session.intimacyCapOverride,
        address = session.address,
        defaultEmotion = session.emotion,
        wordMemos = session.memos,
        customEmotions = session.customEmotions.ifEmpty { null }
    )
}
