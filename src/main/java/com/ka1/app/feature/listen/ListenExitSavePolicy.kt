package com.ka1.app.feature.listen

/**
 * Pairs the exit decision with an optional message; a null notice carries no text.
 */
data class ListenExitSavePolicy(
    val shouldExit: Boolean,
    val notice: String?,
)

/** A finished save (or nothing new to save) leaves listen mode; a failed one stays and says why. */
fun resolveListenExitSavePolicy(saved: Result<Unit?>): ListenExitSavePolicy =
    saved.fold(
        onSuccess = { ListenExitSavePolicy(shouldExit = true, notice = null) },
        onFailure = { ListenExitSavePolicy(shouldExit = false, notice = "保存失败：${it.message ?: "未知错误"}") },
    )
