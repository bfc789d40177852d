package com.ka1.app.feature.feedback

import com.ka1.app.net.Api
import org.json.JSONObject

/**
 * Fetches feedback for the token's user as a single JSON object.
 */
internal val getMyFeedback: suspend (String) -> JSONObject = { token ->
    Api.get("/feedback/mine", token)
}
