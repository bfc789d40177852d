package com.ka1.app.feature.feedback

import android.util.Base64
import com.ka1.app.net.Api
import java.net.URLEncoder
import org.json.JSONObject

/**
 * The backend's feedback calls under the signed-in user's token: sending one entry (with at most
 * one picture read through [imageReader]), that user's history, and each entry's picture.
 */
internal class ApiFeedbackRepository(
    private val imageReader: FeedbackImageReader,
    private val token: () -> String?,
) : FeedbackRepository, FeedbackHistoryRepository {

    override suspend fun submit(submission: FeedbackSubmission): FeedbackReceipt {
        val image = submission.imageUris.firstOrNull()?.let { Base64.encodeToString(imageReader.read(it), Base64.NO_WRAP) }
        val reply = postFeedback(buildFeedbackPayload(submission, image), requireToken())
        return FeedbackReceipt(
            id = reply.optString("id"),
            warning = reply.optString("warning").takeIf { it.isNotBlank() },
            imageUploaded = reply.optBoolean("imageUploaded", false),
            record = reply.optJSONObject("record")?.let(::parseFeedbackRecord),
        )
    }

    override suspend fun mine(): List<FeedbackRecord> {
        val records = getMyFeedback(requireToken()).optJSONArray("records") ?: return emptyList()
        return (0 until records.length()).mapNotNull { records.optJSONObject(it)?.let(::parseFeedbackRecord) }
    }

    override suspend fun image(feedbackId: String): ByteArray = getFeedbackImage(feedbackId, requireToken())

    // Every call is the user's own: without a token there is nothing to send or list.
    private fun requireToken(): String = token() ?: throw IllegalStateException("请先登录")

    /**
     * Posts the payload under the caller's token and returns the reply as a JSON object.
     */
    private val postFeedback: suspend (JSONObject, String) -> JSONObject = { payload, token ->
        Api.post("/feedback", payload, token)
    }

    /**
     * Fetches feedback for the token's user as a single JSON object.
     */
    private val getMyFeedback: suspend (String) -> JSONObject = { token ->
        Api.get("/feedback/mine", token)
    }

    // Loads the bytes of an uploaded screenshot by its id.
    private val getFeedbackImage: suspend (String, String) -> ByteArray = { id, token ->
        Api.getBytes("/feedback/image?id=" + URLEncoder.encode(id, "UTF-8"), token)
    }
}
