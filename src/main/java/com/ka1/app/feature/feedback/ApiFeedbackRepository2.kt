package com.ka1.app.feature.feedback

import com.ka1.app.net.Api
import org.json.JSONObject

/**
 * Posts the payload under the caller's token and returns the reply as a JSON object.
 */
internal val postFeedback: suspend (JSONObject, String) -> JSONObject = { payload, token ->
    Api.post("/feedback", payload, token)
}
