package com.ka1.app.feature.scene

// 启动一次流式翻译请求，事件经 onEvent 回调，返回可取消的句柄。
interface KaSceneTranslating {
    fun start(
        kind: KaSceneRequestKind,
        text: String,
        session: KaSceneSessionState,
        previousRaw: String?,
        onEvent: (KaSceneStreamEvent) -> Unit
    ): KaSceneCancellable
}
