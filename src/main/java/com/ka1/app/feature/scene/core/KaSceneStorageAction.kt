package com.ka1.app.feature.scene.core

/** 场景存储失败后可执行的修复动作。 */
enum class KaSceneStorageAction {
  NoAction,
  FreeUpSpace,
  Retry,
  DeleteSession,
  ExportDiagnostics,
  ChooseAnotherFile,
  UpdateApp;

  val titleKey: String?
    get() = when (this) {
      NoAction -> null
      FreeUpSpace -> "scene.action.free_space"
      Retry -> "scene.action.retry"
      DeleteSession -> "scene.action.delete_session"
      ExportDiagnostics -> "scene.action.export_diagnostics"
      ChooseAnotherFile -> "scene.action.choose_another_file"
      UpdateApp -> "scene.action.update_app"
    }
}
