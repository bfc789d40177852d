package com.ka1.app.vm

import com.ka1.app.auth.AuthService

// 选声：结果通过回调返回（错误信息或 null），不弹横幅。
internal suspend fun AppViewModel.selectVoiceJob(id: String, done: (String?) -> Unit) {
    val err = AuthService.selectVoice(id)
    // done is never called if selectVoice throws.
    done(err)
}
