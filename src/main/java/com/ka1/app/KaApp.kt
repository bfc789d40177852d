package com.ka1.app

import android.app.Application
import androidx.work.Configuration
import com.ka1.app.core.CrashReporter
import com.ka1.app.core.KaDiagLogUploader
import com.ka1.app.core.KaRemoteConfig
import com.ka1.app.feature.scene.KaSceneFeature
import com.ka1.app.feature.scene.KaSceneGlobalProfile
import com.ka1.app.net.DirectRoute
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * Implementing Configuration.Provider lets WorkManager take its configuration from the getter
 * below.
 */
class KaApp : Application(), Configuration.Provider {
    /** WorkManager (the update download) starts on first use, with its defaults. */
    override val workManagerConfiguration: Configuration get() = Configuration.Builder().build()

    /**
     * SupervisorJob keeps one failed child from cancelling its siblings or the scope; the IO
     * dispatcher keeps network work off the main thread.
     */
    private val backgroundScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    override fun onCreate() {
        super.onCreate()

        // 最先安装崩溃捕获，捕获启动期的崩溃。
        CrashReporter.install(this)
        // 记录本次启动
        CrashReporter.markLaunchStart()

        // 绑定内建直连 + 远程配置 + 日志上传器 + 场景功能 + 场景默认配置（全局画像）
        DirectRoute.bind(this)
        // Each bind call runs synchronously here, so all of them return before any background
        // refresh below is launched.
        KaRemoteConfig.bind(this)
        KaDiagLogUploader.bind(this)
        KaSceneFeature.bind(this)
        KaSceneGlobalProfile.bind(this)

        // 在后台做所有网络动作，不阻塞冷启动；各任务互相独立，失败静默忽略。
        // 上传上次会话留下的崩溃日志
        backgroundScope.launch {
            // this@KaApp passes the Application, because inside launch the receiver is the
            // coroutine scope.
            runCatching { CrashReporter.uploadPending(this@KaApp) }
        }
        // 刷新内建直连
        backgroundScope.launch {
            // Runs concurrently with the other two launches, so their completion order is not
            // fixed.
            runCatching { DirectRoute.refresh() }
        }
        // 拉远程配置
        backgroundScope.launch {
            runCatching { KaRemoteConfig.refresh() }
        }
    }
}
