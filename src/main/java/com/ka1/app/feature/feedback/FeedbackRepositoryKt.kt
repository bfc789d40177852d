/*
 * Converts feedback to and from JSON. buildFeedbackPayload makes the request body from a
 * submission and an optional Base64 image, and parseFeedbackRecord reads a returned record.
 */
@file:JvmName("FeedbackRepositoryKt")

package com.ka1.app.feature.feedback

/**
 * 5 * 1024 * 1024 = 5,242,880 bytes.
 */
internal const val MaximumFeedbackImageBytes = 5 * 1024 * 1024

internal const val MaximumFeedbackImageDimension = 2_048

/**
 * Missing keys never throw. Strings become empty, rewardMinutes becomes 0 and hasImage becomes
 * false. An absent or unknown status becomes Pending through fromWire.
 */
fun parseFeedbackRecord(json: org.json.JSONObject): FeedbackRecord =
    FeedbackRecord(
        id = json.optString("id"),
        text = json.optString("text"),
        meta = json.optString("meta"),
        at = json.optString("at"),
        status = FeedbackStatus.fromWire(json.optString("status")),
        rewardMinutes = json.optInt("rewardMinutes", 0),
        reviewReason = json.optString("reviewReason"),
        hasImage = json.optBoolean("hasImage", false),
    )

fun buildFeedbackPayload(submission: FeedbackSubmission, imageBase64: String?): org.json.JSONObject =
    org.json.JSONObject()
        .put("text", submission.text)
        .put(
            "meta",
            "KIVO ${submission.device.appVersion} · ${submission.device.manufacturer} " +
                "${submission.device.model} · Android ${submission.device.sdk}",
        )
        .apply {
            // A null or blank image adds no image_base64 key, so the payload then holds only text
            // and meta.
            imageBase64?.takeIf { it.isNotBlank() }?.let { put("image_base64", it) }
        }
