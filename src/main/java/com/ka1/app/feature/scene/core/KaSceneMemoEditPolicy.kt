package com.ka1.app.feature.scene.core

/**
 * メモ編集の純粋判定ユーティリティ。
 *
 * メモのテキストを用語リストへ分割・結合し、保存・追加の可否を判定する。
 * UI層非依存の純粋なロジック。
 */
object KaSceneMemoEditPolicy {

    /**
     * 用語の区切文字（読点・カンマ・全角カンマ・セミコロン・全角セミコロン・改行・タブ・空白）。
     */
    private val separators = setOf('、', ',', '，', ';', '；', '\n', '\t', ' ')

    /**
     * テキストを区切文字で用語に分割する。前後の空白は除き、空の用語と重複は除外する。
     */
    fun parseTerms(text: String): List<String> {
        val terms = mutableListOf<String>()
        val current = StringBuilder()

        fun flush() {
            val term = current.toString().trim()
            current.setLength(0)
            // Adjacent separators or whitespace-only runs give empty terms, skipped here.
            if (term.isEmpty()) return
            // Exact, case-sensitive match keeps first-seen order: "a、、b,a" yields ["a", "b"].
            if (term in terms) return // 完全重複の排除。
            terms += term
        }

        for (char in text) {
            if (char in separators) {
                flush()
            } else {
                current.append(char)
            }
        }
        // Final flush is needed; otherwise text after the last separator is dropped.
        flush()
        return terms
    }

    /** 用語を読点で結合する。 */
    fun joinTerms(terms: List<String>): String = terms.joinToString("、")

    /** 保存可能か（用語が1件以上あるか）。 */
    fun canSave(text: String): Boolean = parseTerms(text).isNotEmpty()

    /**
     * 追加可能か（現在の件数が上限 200 未満か）。
     */
    fun canAdd(currentCount: Int): Boolean = currentCount < KaSceneSettingsPolicy.wordMemoLimit
}
