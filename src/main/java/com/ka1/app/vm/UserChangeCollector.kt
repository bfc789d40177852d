/*
 * Reloads user data each time the emitted user id changes.
 */
package com.ka1.app.vm

import com.ka1.app.auth.KaUser
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.FlowCollector

internal class UserChangeCollector(private val lastUid: Ref.ObjectRef<String?>, private val model: AppViewModel) :
    FlowCollector<KaUser?> {
    override suspend fun emit(value: KaUser?) {
        val id = value?.id
        // Null counts as an id, so signing out also triggers a reload.
        if (id != lastUid.element) {
            lastUid.element = id
            model.reloadUserData()
        }
    }
}
