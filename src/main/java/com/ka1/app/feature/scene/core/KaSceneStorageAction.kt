/*
 * Lists the repair actions a scene storage failure can offer, each with an optional title key.
 */
package com.ka1.app.feature.scene.core

/** Repair actions available after a scene storage failure. */
enum class KaSceneStorageAction {
  NoAction,
  FreeUpSpace,
  Retry,
  DeleteSession,
  ExportDiagnostics,
  ChooseAnotherFile,
  UpdateApp;

  /**
   * NoAction has no title key, so this is null only for it.
   */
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
