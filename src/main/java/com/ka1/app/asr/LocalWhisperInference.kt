/*
 * Turns flat string arrays into Whisper probability maps and segment lists; malformed numbers
 * throw NumberFormatException.
 */
package com.ka1.app.asr

fun parseWhisperProbabilities(values: Array<String>): Map<String, Double> {
    // Entries alternate between language and probability, and a repeated language keeps its last
    // value.
    require(values.size % 2 == 0) { "本地语言概率数据不完整" }
    return values.toList().chunked(2).associate { (language, value) ->
        language to value.toDouble()
    }
}

fun parseWhisperSegments(values: Array<String>, language: String): List<LocalWhisperSegment> {
    // The first value is the language, followed by four values per segment.
    require(values.isNotEmpty() && values[0] == language && (values.size - 1) % 4 == 0) {
        "本地转写数据不完整"
    }
    // The fourth field is a comma-separated list of ints, and an empty string yields an empty
    // list.
    return values.drop(1).chunked(4).map { row ->
        LocalWhisperSegment(
            row[0],
            row[1].toDouble(),
            row[2].toDouble(),
            row[3].split(',').filter(String::isNotEmpty).map(String::toInt),
        )
    }
}
