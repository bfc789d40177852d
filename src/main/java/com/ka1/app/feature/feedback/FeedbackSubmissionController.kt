/*
 * Runs one feedback submission through an observable state flow, where only this class writes
 * mutableState and observers read state. submit first validates the draft through
 * prepareFeedbackSubmission and shows Invalid, or hands the prepared submission to send. send
 * moves the state to Sending and then to Sent or Failed. Failed keeps the submission so that retry
 * can resend it unchanged, and acknowledgeResult returns to Idle.
 */
package com.ka1.app.feature.feedback

import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

internal class FeedbackSubmissionController(
  private val repository: FeedbackRepository,
) {
  private val mutableState = MutableStateFlow<FeedbackSendState>(FeedbackSendState.Idle)
  val state: StateFlow<FeedbackSendState> = mutableState.asStateFlow()

  suspend fun submit(draft: FeedbackDraft, metadata: DeviceMetadata) {
    // A second submit while a send is in progress is ignored, so a double tap does not start a
    // second request.
    if (mutableState.value is FeedbackSendState.Sending) return

    when (val preparation = prepareFeedbackSubmission(draft, metadata)) {
      is FeedbackPreparation.Invalid -> {
        mutableState.value = FeedbackSendState.Invalid(preparation.error)
      }
      is FeedbackPreparation.Ready -> send(preparation.submission)
    }
  }

  suspend fun retry() {
    // retry does nothing unless the latest outcome is Failed, and it reuses that stored submission
    // without validating it again.
    val failedState = mutableState.value as? FeedbackSendState.Failed ?: return
    send(failedState.submission)
  }

  fun acknowledgeResult() {
    // Resetting is refused during a send so the Sending state is not cleared before send writes
    // its result.
    if (mutableState.value is FeedbackSendState.Sending) return
    mutableState.value = FeedbackSendState.Idle
  }

  private suspend fun send(submission: FeedbackSubmission) {
    mutableState.value = FeedbackSendState.Sending(submission = submission)
    try {
      val receipt = repository.submit(submission)
      mutableState.value = FeedbackSendState.Sent(receipt = receipt)
    } catch (throwable: Throwable) {
      // Rethrowing cancellation lets the coroutine cancel normally instead of showing it as a
      // Failed state.
      if (throwable is CancellationException) throw throwable
      // A null or blank error message falls back to the fixed text below.
      val message = throwable.message
        ?.takeUnless(String::isBlank)
        ?: "提交失败，请稍后重试"
      mutableState.value = FeedbackSendState.Failed(
        submission = submission,
        message = message,
      )
    }
  }
}
