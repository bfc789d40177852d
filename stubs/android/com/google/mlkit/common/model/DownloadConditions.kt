// Stands in for ML Kit's com.google.mlkit.common.model.DownloadConditions (ML Kit Translate is not served; see RemoteModelManager).
package com.google.mlkit.common.model

/** Network and charging requirements of a model download; the stand-in's downloads need none. */
class DownloadConditions private constructor() {
    class Builder {
        fun build(): DownloadConditions = DownloadConditions()
    }
}
