/*
 * Defines every language the app supports, each with its Chinese name, native name, flag, BCP-47
 * tag, ML Kit tag and script group. The companion object lists the languages a channel offers,
 * looks an entry up from a locale-like string, and guesses a text's language by counting
 * characters in Unicode ranges. The one-argument detect ranks the scripts by a fixed precedence.
 * The two-argument detect only weighs the scripts of the two languages it is given.
 */
package com.ka1.app.core

import com.google.mlkit.nl.translate.TranslateLanguage

/**
 * The app's one definition of a "language"; each entry carries:
 *  - code:    ISO 639-1 code, also used to get the ML Kit language tag
 *  - bcp47:   BCP-47 tag
 *  - script:  the writing system of the language, used to judge whether text looks like it
 */
enum class Lang(val code: String, val cn: String, val native: String, val flag: String, val bcp47: String) {
    /**
     * The order of entries is the order of values(), so it sets the order of the available() list
     * and which entry byCode matches first.
     */
    EN("en", "英语", "English", "🇺🇸", "en-US"),
    ZH("zh", "中文", "中文", "🇨🇳", "zh-CN"),
    ES("es", "西班牙语", "Español", "🇪🇸", "es-ES"),
    RU("ru", "俄语", "Русский", "🇷🇺", "ru-RU"),
    FR("fr", "法语", "Français", "🇫🇷", "fr-FR"),
    DE("de", "德语", "Deutsch", "🇩🇪", "de-DE"),
    JA("ja", "日语", "日本語", "🇯🇵", "ja-JP"),
    KO("ko", "韩语", "한국어", "🇰🇷", "ko-KR"),
    PT("pt", "葡萄牙语", "Português", "🇵🇹", "pt-PT"),
    IT("it", "意大利语", "Italiano", "🇮🇹", "it-IT"),
    AR("ar", "阿拉伯语", "العربية", "🇸🇦", "ar-SA"),
    HI("hi", "印地语", "हिन्दी", "🇮🇳", "hi-IN"),
    TR("tr", "土耳其语", "Türkçe", "🇹🇷", "tr-TR"),
    NL("nl", "荷兰语", "Nederlands", "🇳🇱", "nl-NL"),
    PL("pl", "波兰语", "Polski", "🇵🇱", "pl-PL"),
    UK("uk", "乌克兰语", "Українська", "🇺🇦", "uk-UA"),
    VI("vi", "越南语", "Tiếng Việt", "🇻🇳", "vi-VN"),
    TH("th", "泰语", "ไทย", "🇹🇭", "th-TH"),
    ID("id", "印尼语", "Bahasa Indonesia", "🇮🇩", "id-ID"),
    MS("ms", "马来语", "Bahasa Melayu", "🇲🇾", "ms-MY"),
    SV("sv", "瑞典语", "Svenska", "🇸🇪", "sv-SE"),
    NO("no", "挪威语", "Norsk", "🇳🇴", "nb-NO"),
    DA("da", "丹麦语", "Dansk", "🇩🇰", "da-DK"),
    FI("fi", "芬兰语", "Suomi", "🇫🇮", "fi-FI"),
    EL("el", "希腊语", "Ελληνικά", "🇬🇷", "el-GR"),
    CS("cs", "捷克语", "Čeština", "🇨🇿", "cs-CZ"),
    RO("ro", "罗马尼亚语", "Română", "🇷🇴", "ro-RO"),
    HU("hu", "匈牙利语", "Magyar", "🇭🇺", "hu-HU"),
    HE("he", "希伯来语", "עברית", "🇮🇱", "he-IL"),
    FA("fa", "波斯语", "فارسی", "🇮🇷", "fa-IR"),
    UR("ur", "乌尔都语", "اردو", "🇵🇰", "ur-PK"),
    BN("bn", "孟加拉语", "বাংলা", "🇧🇩", "bn-BD"),
    TA("ta", "泰米尔语", "தமிழ்", "🇮🇳", "ta-IN"),
    TE("te", "泰卢固语", "తెలుగు", "🇮🇳", "te-IN"),
    ML("ml", "马拉雅拉姆语", "മലയാളം", "🇮🇳", "ml-IN"),
    KN("kn", "卡纳达语", "ಕನ್ನಡ", "🇮🇳", "kn-IN"),
    MR("mr", "马拉地语", "मराठी", "🇮🇳", "mr-IN"),
    GU("gu", "古吉拉特语", "ગુજરાતી", "🇮🇳", "gu-IN"),
    PA("pa", "旁遮普语", "ਪੰਜਾਬੀ", "🇮🇳", "pa-IN"),
    SK("sk", "斯洛伐克语", "Slovenčina", "🇸🇰", "sk-SK"),
    SL("sl", "斯洛文尼亚语", "Slovenščina", "🇸🇮", "sl-SI"),
    HR("hr", "克罗地亚语", "Hrvatski", "🇭🇷", "hr-HR"),
    SR("sr", "塞尔维亚语", "Српски", "🇷🇸", "sr-RS"),
    BG("bg", "保加利亚语", "Български", "🇧🇬", "bg-BG"),
    LT("lt", "立陶宛语", "Lietuvių", "🇱🇹", "lt-LT"),
    LV("lv", "拉脱维亚语", "Latviešu", "🇱🇻", "lv-LV"),
    ET("et", "爱沙尼亚语", "Eesti", "🇪🇪", "et-EE"),
    CA("ca", "加泰罗尼亚语", "Català", "🇪🇸", "ca-ES"),
    TL("tl", "菲律宾语", "Filipino", "🇵🇭", "fil-PH"),
    SW("sw", "斯瓦希里语", "Kiswahili", "🇰🇪", "sw-KE"),
    AF("af", "南非荷兰语", "Afrikaans", "🇿🇦", "af-ZA"),
    AZ("az", "阿塞拜疆语", "Azərbaycan", "🇦🇿", "az-AZ"),
    HY("hy", "亚美尼亚语", "Հայերեն", "🇦🇲", "hy-AM"),
    KA("ka", "格鲁吉亚语", "ქართული", "🇬🇪", "ka-GE"),
    KK("kk", "哈萨克语", "Қазақ", "🇰🇿", "kk-KZ"),
    MK("mk", "马其顿语", "Македонски", "🇲🇰", "mk-MK"),
    SQ("sq", "阿尔巴尼亚语", "Shqip", "🇦🇱", "sq-AL"),
    GA("ga", "爱尔兰语", "Gaeilge", "🇮🇪", "ga-IE"),
    CY("cy", "威尔士语", "Cymraeg", "🏴", "cy-GB"),
    GL("gl", "加利西亚语", "Galego", "🇪🇸", "gl-ES"),
    EU("eu", "巴斯克语", "Euskara", "🇪🇸", "eu-ES"),
    BE("be", "白俄罗斯语", "Беларуская", "🇧🇾", "be-BY"),
    MN("mn", "蒙古语", "Монгол", "🇲🇳", "mn-MN"),
    NE("ne", "尼泊尔语", "नेपाली", "🇳🇵", "ne-NP"),
    SI("si", "僧伽罗语", "සිංහල", "🇱🇰", "si-LK"),
    KM("km", "高棉语", "ខ្មែរ", "🇰🇭", "km-KH"),
    LO("lo", "老挝语", "ລາວ", "🇱🇦", "lo-LA"),
    IS("is", "冰岛语", "Íslenska", "🇮🇸", "is-IS");

    /** OTHER holds every other non-Latin script (Thai, Greek, Hebrew, the Indic scripts besides Devanagari, …). */
    enum class Script { HAN, KANA, HANGUL, CYRILLIC, ARABIC, DEVANAGARI, LATIN, OTHER }

    /**
     * Built from code, not bcp47, and null when ML Kit has no such language; available(false)
     * drops the entries where this is null.
     */
    val mlKit: String? get() = TranslateLanguage.fromLanguageTag(code)

    /**
     * JA maps to KANA, not HAN, so in the two-language detect, Japanese made only of kanji scores
     * for a HAN language instead: with native ZH and foreign JA, "日本" gives HAN=2 and returns ZH.
     */
    val script: Script get() = when (this) {
        ZH -> Script.HAN
        JA -> Script.KANA
        KO -> Script.HANGUL
        RU, UK, BE, BG, SR, MK, KK, MN -> Script.CYRILLIC
        AR, FA, UR -> Script.ARABIC
        HI, MR, NE -> Script.DEVANAGARI
        EL, HE, BN, TA, TE, ML, KN, GU, PA, TH, HY, KA, SI, KM, LO -> Script.OTHER
        else -> Script.LATIN
    }

    /**
     * Nothing here holds state; every function reads only its arguments and the enum values.
     */
    companion object {
        /** The languages that either channel, the remote API or ML Kit, can translate. */
        fun available(cloud: Boolean): List<Lang> =
            if (cloud) values().toList() else values().filter { it.mlKit != null }

        /**
         * A null or empty input returns null, as does a primary subtag that matches no entry.
         */
        fun byCode(c: String?): Lang? {
            if (c.isNullOrEmpty()) return null
            // Case is ignored, and a region may follow either '-' or '_', so "PT_br" becomes "pt"
            // and returns PT.
            val head = c.lowercase().substringBefore('-').substringBefore('_')
            // The input's primary subtag names the entry by its code or its BCP-47 tag; "zh-TW" gives ZH,
            // "fil" gives TL and "nb" gives NO.
            return values().firstOrNull { head == it.code || head == it.bcp47.substringBefore('-') }
        }

        /**
         * Guesses the language from how many characters of each script the text has;<br>
         * returns foreign when there are only Latin letters, and Chinese when no character is recognised.
         */
        fun detect(text: String, foreign: Lang): Lang {
            // The when takes its first matching branch, so each character adds to at most one
            // counter; punctuation, digits and other scripts add to none.
            var hangul = 0; var kana = 0; var han = 0; var cyrillic = 0; var latin = 0
            for (c in text) when {
                c in '\uAC00'..'\uD7A3'         -> hangul++
                c in 'ᄀ'..'ᇿ'                   -> hangul++
                c in '㄰'..'㆏'                   -> hangul++
                c in '぀'..'ゟ'                   -> kana++
                c in '゠'..'ヿ'                   -> kana++
                c in '一'..'鿿'                   -> han++
                c in 'Ѐ'..'ӿ'                   -> cyrillic++
                c.isLetter() && c.code < 0x250  -> latin++ // Latin letters with extensions
                else -> {}
            }
            // Precedence runs Hangul, kana, Han, Cyrillic, Latin. Hangul wins a tie with kana, any
            // kana beats Han, and Han wins ties. For "中文abc", Han is 2 and Latin is 3, so the
            // foreign language is returned. Empty text falls through to ZH.
            return when {
                hangul > 0 && hangul >= kana    -> KO
                kana > 0                        -> JA
                han >= cyrillic && han >= latin && han > 0 -> ZH
                cyrillic >= latin && cyrillic > 0 -> RU
                latin > 0                       -> if (foreign == EN) EN else foreign
                else                            -> ZH
            }
        }

        /**
         * Picks native or foreign by scoring the scripts:<br>
         * Hangul, kana, Han and the other non-Latin scripts count per character; Cyrillic, Arabic, Devanagari and Latin count per run.
         */
        fun detect(text: String, native: Lang, foreign: Lang): Lang {
            // Maps each script to its score. A script never seen has no key and reads as 0 below.
            val counts = HashMap<Script, Int>()
            fun bump(sc: Script) { counts[sc] = (counts[sc] ?: 0) + 1 }
            // At most one flag is true at a time. Any character outside that script clears it, so
            // "hello world" scores LATIN 2, because the space starts a new run.
            var cy = false; var ar = false; var dv = false; var lt = false
            for (c in text) {
                val is_hangul = c in '\uAC00'..'\uD7A3' || c in 'ᄀ'..'ᇿ' || c in '㄰'..'㆏'
                // This single range covers both hiragana and katakana.
                val is_kana = c in '぀'..'ヿ'
                val is_han  = c in '一'..'鿿'
                val is_cy   = c in 'Ѐ'..'ӿ'
                // Counts the main Arabic block and the Arabic Supplement block.
                val is_ar   = c in '\u0600'..'ۿ'||c in 'ݐ'..'ݿ'
                val is_dv   = c in 'ऀ'..'ॿ'
                val is_lt   = c.isLetter() && c.code < 0x250
                when {
                    is_hangul -> { bump(Script.HANGUL); cy=false; ar=false; dv=false; lt=false }
                    is_kana   -> { bump(Script.KANA);   cy=false; ar=false; dv=false; lt=false }
                    is_han    -> { bump(Script.HAN);    cy=false; ar=false; dv=false; lt=false }
                    is_cy     -> { if (!cy) bump(Script.CYRILLIC); cy=true; ar=false; dv=false; lt=false }
                    is_ar     -> { if (!ar) bump(Script.ARABIC); ar=true; cy=false; dv=false; lt=false }
                    is_dv     -> { if (!dv) bump(Script.DEVANAGARI); dv=true; cy=false; ar=false; lt=false }
                    is_lt     -> { if (!lt) bump(Script.LATIN); lt=true; cy=false; ar=false; dv=false }
                    // Letters from other non-Latin scripts score per character as OTHER. A Latin
                    // letter at or above 0x250 matches no branch and only ends the current run.
                    c.isLetter() && Character.UnicodeScript.of(c.code) != Character.UnicodeScript.LATIN ->
                        { bump(Script.OTHER); cy=false; ar=false; dv=false; lt=false }
                    else -> { cy=false; ar=false; dv=false; lt=false }
                }
            }
            // When native and foreign share a script, as EN and FR both do with LATIN, the two
            // counts are equal and native is always returned.
            val nativeCount = counts[native.script] ?: 0
            val foreignCount = counts[foreign.script] ?: 0
            return when {
                // Neither script was seen. Any other scored script returns foreign, and text with
                // nothing scored (empty text, or digits only) returns native. With native ZH and
                // foreign EN, "Привет" scores CYRILLIC 1 and returns EN.
                nativeCount + foreignCount == 0 -> if (counts.values.any { it > 0 }) foreign else native
                // Ties go to native. With native ZH and foreign EN, "你好 hi" gives HAN 2 against
                // LATIN 1 and returns ZH, while "我 love you" gives HAN 1 against LATIN 2 and
                // returns EN.
                foreignCount > nativeCount      -> foreign
                else                            -> native
            }
        }
    }

    /**
     * Always the Chinese name, whatever the device locale is.
     */
    val display: String get() = cn
}
