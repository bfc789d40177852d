package com.ka1.app.ui.components

import com.ka1.app.core.Lang

/**
 * Pinyin of each language's Chinese name, used to order and group the
 * Language Picker.
 *
 * This only provides a sort key and an initial letter; it is not a
 * character-by-character pinyin transcription.
 */
object LangPinyin {

    /** Pinyin of the Chinese name, keyed by [Lang]. */
    private val table: Map<Lang, String> = mapOf(
        Lang.EN to "yingyu",
        Lang.ZH to "zhongwen",
        Lang.ES to "xibanyayu",
        Lang.RU to "eyu",
        Lang.FR to "fayu",
        Lang.DE to "deyu",
        Lang.JA to "riyu",
        Lang.KO to "hanyu",
        Lang.PT to "putaoyayu",
        Lang.IT to "yidaliyu",
        Lang.AR to "alaboyu",
        Lang.HI to "yindiyu",
        Lang.TR to "tuerqiyu",
        Lang.NL to "helanyu",
        Lang.PL to "bolanyu",
        Lang.UK to "wukelanyu",
        Lang.VI to "yuenanyu",
        Lang.TH to "taiyu",
        Lang.ID to "yinniyu",
        Lang.MS to "malaiyu",
        Lang.SV to "ruidianyu",
        Lang.NO to "nuoweiyu",
        Lang.DA to "danmaiyu",
        Lang.FI to "fenlanyu",
        Lang.EL to "xilayu",
        Lang.CS to "jiekeyu",
        Lang.RO to "luomaniyayu",
        Lang.HU to "xiongyaliyu",
        Lang.HE to "xibolaiyu",
        Lang.FA to "bosiyu",
        Lang.UR to "wuerduyu",
        Lang.BN to "mengjialayu",
        Lang.TA to "taimieryu",
        Lang.TE to "tailuguyu",
        Lang.ML to "malayalamuyu",
        Lang.KN to "kanadayu",
        Lang.MR to "maladiyu",
        Lang.GU to "gujilateyu",
        Lang.PA to "pangzhepuyu",
        Lang.SK to "siluofakeyu",
        Lang.SL to "siluowenniyayu",
        Lang.HR to "keluodiyayu",
        Lang.SR to "saierweiyayu",
        Lang.BG to "baojialiyayu",
        Lang.LT to "litaowanyu",
        Lang.LV to "latuoweiyayu",
        Lang.ET to "aishaniyayu",
        Lang.CA to "jiatailuoniyayu",
        Lang.TL to "feilvbinyu",
        Lang.SW to "siwaxiliyu",
        Lang.AF to "nanfeihelanyu",
        Lang.AZ to "asaibaijiangyu",
        Lang.HY to "yameiniyayu",
        Lang.KA to "gelujiyayu",
        Lang.KK to "hasakeyu",
        Lang.MK to "maqidunyu",
        Lang.SQ to "aerbaniyayu",
        Lang.GA to "aierlanyu",
        Lang.CY to "weiershiyu",
        Lang.GL to "jialixiyayu",
        Lang.EU to "basikeyu",
        Lang.BE to "baieluosiyu",
        Lang.MN to "mengguyu",
        Lang.NE to "niboeryu",
        Lang.SI to "sengqieluoyu",
        Lang.KM to "gaomianyu",
        Lang.LO to "laowoyu",
        Lang.IS to "bingdaoyu",
    )

    /** Lowercased pinyin for [lang], or "" when unmapped. */
    fun pinyin(lang: Lang): String = table[lang] ?: ""

    /**
     * Grouping initial for [lang]: the uppercased first letter of its pinyin if it
     * is in A..Z, otherwise "#".
     */
    fun initial(lang: Lang): String {
        // Reads the same table as pinyin(), so a language's section letter matches where it sorts.
        // An unmapped language or an empty pinyin falls to "#"; for example, Lang.RU maps to "eyu"
        // and gives "E".
        val c = table[lang]?.firstOrNull()?.uppercaseChar() ?: return "#"
        // A first character outside plain A..Z, such as a digit or accented letter, also goes
        // under "#", so there are at most 26 letter groups plus "#".
        return if (c in 'A'..'Z') c.toString() else "#"
    }

    /** Languages this table can place. */
    internal fun coveredLanguages(): Set<Lang> = table.keys
}
