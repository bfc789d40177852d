/*
 * Classifies one raw event-stream line so that only non-empty data payloads or the end marker
 * reach callers, while comments, other fields and blank lines become Ignore.
 */
package com.ka1.app.feature.scene.core

/**
 * Tolerant SSE data-line parser.
 */
object KaSceneSSEParser {
    fun classify(rawLine: String): KaSceneSSELine {
        val line = rawLine.let { if (it.endsWith("\r")) it.dropLast(1) else it }.trim()
        if (line.isEmpty()) return KaSceneSSELine.Ignore
        if (line.startsWith(":")) return KaSceneSSELine.Ignore
        if (!line.startsWith("data:")) return KaSceneSSELine.Ignore
        val payload = line.removePrefix("data:").trim()
        if (payload.isEmpty()) return KaSceneSSELine.Ignore
        // The end-marker check runs after trimming, so "data: [DONE] " still ends the stream.
        if (payload == "[DONE]") return KaSceneSSELine.Done
        return KaSceneSSELine.Payload(payload)
    }
}
