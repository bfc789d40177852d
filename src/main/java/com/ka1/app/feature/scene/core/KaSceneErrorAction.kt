package com.ka1.app.feature.scene.core

/**
 * The catalog of actions a recovery card may render.
 */
sealed interface KaSceneErrorAction {
  /** The label key into the localization catalog, or null for non-rendering cases. */
  val titleKey: String?
    get() = when (this) {
      // The when is exhaustive over the sealed interface, so a new action will not compile until
      // it gets a key here. NoAction returns null, so no label is rendered.
      NoAction -> null
      Login -> "scene.action.login"
      TopUp -> "scene.action.top_up"
      Retry -> "scene.action.retry"
      RetryRebilled -> "scene.action.retry_rebilled"
      is WaitCountdown -> "scene.action.wait"
      // The WaitCountdown key above ignores seconds, so every count, including null, maps to the
      // same label key.
      SwitchScene -> "scene.action.switch_scene"
      AdjustAge -> "scene.action.adjust_age"
      SplitInput -> "scene.action.split_input"
      LeaveSession -> "scene.action.leave"
      AcceptFallback -> "scene.action.accept_fallback"
      RewriteInput -> "scene.action.rewrite"
      Dismiss -> "scene.action.dismiss"
    }

  /** Sign in. */
  data object Login : KaSceneErrorAction

  /** Top up credits. */
  data object TopUp : KaSceneErrorAction

  /** Retry the same call. */
  data object Retry : KaSceneErrorAction

  /** Retry the same call with rebilling. */
  data object RetryRebilled : KaSceneErrorAction

  /** Wait before trying again; [seconds] is the countdown length, if known. */
  data class WaitCountdown(
    val seconds: Int?,
  ) : KaSceneErrorAction

  /** Pick another scene. */
  data object SwitchScene : KaSceneErrorAction

  /** Fix the user's age. */
  data object AdjustAge : KaSceneErrorAction

  /** Break the input into smaller chunks. */
  data object SplitInput : KaSceneErrorAction

  /** Leave the session. */
  data object LeaveSession : KaSceneErrorAction

  /** Accept the fallback text. */
  data object AcceptFallback : KaSceneErrorAction

  /** Rewrite the input. */
  data object RewriteInput : KaSceneErrorAction

  /** Dismiss the card. */
  data object Dismiss : KaSceneErrorAction

  /** No action: the action row stays empty. */
  data object NoAction : KaSceneErrorAction
}
