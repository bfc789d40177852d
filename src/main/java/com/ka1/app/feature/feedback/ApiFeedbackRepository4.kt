package com.ka1.app.feature.feedback

import com.ka1.app.net.Api
import java.net.URLEncoder

// Loads the bytes of an uploaded screenshot by its id.
internal val getFeedbackImage: suspend (String, String) -> ByteArray = { id, token ->
    Api.getBytes("/feedback/image?id=" + URLEncoder.encode(id, "UTF-8"), token)
}
