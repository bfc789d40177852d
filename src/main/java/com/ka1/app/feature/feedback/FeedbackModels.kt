/*
 * Pure helpers for the feedback screen that validate a draft into a submission, choose page
 * sections, order and format record times, and pick a bitmap sample size. Ordering and formatting
 * share one parser, so a timestamp that Instant.parse rejects sorts last and is shown unchanged.
 */
package com.ka1.app.feature.feedback

import java.time.Instant
import java.time.LocalDateTime
import java.time.ZoneId

internal const val FeedbackImageMaxPixelSize: Int = 1024
const val MaximumFeedbackImages: Int = 1

fun prepareFeedbackSubmission(draft: FeedbackDraft, metadata: DeviceMetadata): FeedbackPreparation {
    val text = draft.text.trim()
    if (text.isEmpty()) return FeedbackPreparation.Invalid(FeedbackValidationError.EmptyText)
    // Only the trimmed text is checked for emptiness; with the limit of 1, two URIs return
    // TooManyImages(1).
    if (draft.imageUris.size > MaximumFeedbackImages) {
        return FeedbackPreparation.Invalid(FeedbackValidationError.TooManyImages(MaximumFeedbackImages))
    }
    return FeedbackPreparation.Ready(FeedbackSubmission(text, draft.imageUris, metadata))
}

fun feedbackPageSections(loggedIn: Boolean): List<FeedbackPageSection> = listOf(
    FeedbackPageSection.RewardNotice,
    FeedbackPageSection.Submission,
).let { sections ->
    if (loggedIn) sections + FeedbackPageSection.History else sections
}

fun newestFirstFeedback(records: List<FeedbackRecord>): List<FeedbackRecord> =
    records.withIndex()
        .sortedWith(compareByDescending<IndexedValue<FeedbackRecord>> {
            // Parsable timestamps sort before unparsable ones, then newest first; the original
            // index breaks ties, so unparsable records keep their input order.
            parseFeedbackInstant(it.value.at) != null
        }
            .thenByDescending { parsedIndexed ->
                parseFeedbackInstant(parsedIndexed.value.at) ?: Instant.EPOCH
            }
            .thenBy { it.index })
        .map { it.value }

fun formatFeedbackTime(raw: String, zone: ZoneId = ZoneId.systemDefault()): String {
    val instant = parseFeedbackInstant(raw) ?: return raw
    val local = LocalDateTime.ofInstant(instant, zone)
    return "%02d月%02d日 %02d:%02d".format(
        local.monthValue,
        local.dayOfMonth,
        local.hour,
        local.minute,
    )
}

private fun parseFeedbackInstant(raw: String): Instant? = runCatching { Instant.parse(raw) }.getOrNull()

fun feedbackImageSampleSize(width: Int, height: Int, maxPixelSize: Int): Int {
    // Non-positive sizes return 1, meaning no downsampling.
    if (width <= 0 || height <= 0 || maxPixelSize <= 0) return 1
    var sampleSize = 1
    // Doubles until both sides fit: 3000x2000 with max 1024 tries 1 (3000), 2 (1500), then 4 (750
    // and 500), returning 4.
    while (width / sampleSize > maxPixelSize || height / sampleSize > maxPixelSize) {
        sampleSize *= 2
    }
    return sampleSize
}
