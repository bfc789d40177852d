/*
 * Holds a numbered set of slang entries and supplies one table built into the code at version 1. A
 * table is only its version number and its entries. As a data class, two tables are equal only
 * when the versions match and every entry matches in the same order, so a table with the same
 * version but different contents is not equal. The companion builds the bundled table through a
 * private helper. The helper turns each positional row into an entry and adds a one-key gloss map,
 * so each bundled entry carries exactly one gloss.
 */
package com.ka1.app.feature.scene.core

/**
 * A versioned slang table; the app ships a fallback pack v1 ([bundledFallback]).
 */
data class KaRuSlangTable(
    val version: Int,
    val entries: List<KaRuSlangEntry>,
) {
    /**
     * The companion is initialised once, on first access, so bundledFallback is a single shared
     * instance that every caller reads. createEntry is private, so no code outside this companion
     * can call it. The helper passes its first six arguments to KaRuSlangEntry in the order
     * received. Each row must therefore list its id, spelled forms, full form or null, kind,
     * register and the Boolean flag in exactly that order. The types alone do not catch a swapped
     * id and full form, because both accept a plain string literal.
     */
    companion object {
        /**
         * Holds 42 rows with distinct ids, and each row gives at least one spelled form. Several
         * rows list variants; for example, pzhl has three forms. Nine rows pass null as the full
         * form. These include every Laughter row except lol, the greetings privet, zdarova and
         * poka, and the Abbreviation rows dushnila and zalipat. Eight rows set the Boolean flag to
         * true: sps, pzhl, norm, shas, pon, ahah, privet and poka. Registers cover Casual and
         * Youth, plus MildlyRude for hz alone; no row uses Neutral. Adding or changing rows leaves
         * the version at 1 unless it is edited here as well.
         */
        val bundledFallback: KaRuSlangTable = KaRuSlangTable(
            version = 1,
            entries = listOf(
                createEntry("sps", listOf("спс"), "спасибо",
                    KaRuSlangKind.Abbreviation, KaRuSlangRegister.Casual, true, "谢谢"),
                createEntry("pzhl", listOf("пжл", "плз", "плиз"), "пожалуйста",
                    KaRuSlangKind.Abbreviation, KaRuSlangRegister.Casual, true, "请"),
                createEntry("nzch", listOf("нзч"), "не за что",
                    KaRuSlangKind.Abbreviation, KaRuSlangRegister.Casual, false, "不客气"),
                createEntry("norm", listOf("норм"), "нормально",
                    KaRuSlangKind.Abbreviation, KaRuSlangRegister.Casual, true, "还行"),
                createEntry("krch", listOf("крч", "короч"), "короче",
                    KaRuSlangKind.Abbreviation, KaRuSlangRegister.Casual, false, "总之"),
                createEntry("och", listOf("оч"), "очень",
                    KaRuSlangKind.Abbreviation, KaRuSlangRegister.Casual, false, "很"),
                createEntry("shas", listOf("ща", "щас"), "сейчас",
                    KaRuSlangKind.Abbreviation, KaRuSlangRegister.Casual, true, "马上"),
                createEntry("mb", listOf("мб"), "может быть",
                    KaRuSlangKind.Abbreviation, KaRuSlangRegister.Casual, false, "可能"),
                createEntry("kst", listOf("кст"), "кстати",
                    KaRuSlangKind.Abbreviation, KaRuSlangRegister.Casual, false, "顺便说"),
                createEntry("pon", listOf("пон"), "понятно",
                    KaRuSlangKind.Abbreviation, KaRuSlangRegister.Casual, true, "明白"),
                createEntry("yasn", listOf("ясн"), "ясно",
                    KaRuSlangKind.Abbreviation, KaRuSlangRegister.Casual, false, "懂了（有时略显敷衍）"),
                createEntry("chd", listOf("чд"), "что делаешь",
                    KaRuSlangKind.Abbreviation, KaRuSlangRegister.Casual, false, "在干嘛"),
                createEntry("hz", listOf("хз"), "хрен знает",
                    KaRuSlangKind.Abbreviation, KaRuSlangRegister.MildlyRude, false, "不知道（略粗）"),
                createEntry("dr", listOf("др"), "день рождения",
                    KaRuSlangKind.Abbreviation, KaRuSlangRegister.Casual, false, "生日"),
                createEntry("hbd", listOf("хбд"), "happy birthday",
                    KaRuSlangKind.Abbreviation, KaRuSlangRegister.Casual, false, "生日快乐（少用，多写 с др）"),
                createEntry("ng", listOf("нг"), "Новый год",
                    KaRuSlangKind.Abbreviation, KaRuSlangRegister.Casual, false, "新年"),
                createEntry("ls", listOf("лс"), "личные сообщения",
                    KaRuSlangKind.Abbreviation, KaRuSlangRegister.Casual, false, "私信"),
                createEntry("soryan", listOf("сорян", "сорри"), "sorry",
                    KaRuSlangKind.Borrowing, KaRuSlangRegister.Casual, false, "抱歉"),
                createEntry("go", listOf("го"), "go",
                    KaRuSlangKind.Borrowing, KaRuSlangRegister.Casual, false, "走吧"),
                createEntry("pruf", listOf("пруф"), "proof",
                    KaRuSlangKind.Borrowing, KaRuSlangRegister.Casual, false, "证据"),
                createEntry("cheknut", listOf("чекнуть"), "check",
                    KaRuSlangKind.Borrowing, KaRuSlangRegister.Casual, false, "看一下"),
                createEntry("izi", listOf("изи"), "easy",
                    KaRuSlangKind.Borrowing, KaRuSlangRegister.Youth, false, "轻松 / 简单"),
                createEntry("krash", listOf("краш"), "crush",
                    KaRuSlangKind.Borrowing, KaRuSlangRegister.Youth, false, "心动对象"),
                createEntry("krinzh", listOf("кринж"), "cringe",
                    KaRuSlangKind.Borrowing, KaRuSlangRegister.Youth, false, "尴尬"),
                createEntry("rofl", listOf("рофл"), "ROFL",
                    KaRuSlangKind.Borrowing, KaRuSlangRegister.Youth, false, "笑死"),
                createEntry("toks", listOf("токс"), "токсичный",
                    KaRuSlangKind.Borrowing, KaRuSlangRegister.Youth, false, "有毒的（人）"),
                createEntry("zhiza", listOf("жиза"), "жизненно",
                    KaRuSlangKind.Abbreviation, KaRuSlangRegister.Youth, false, "太真实了"),
                createEntry("dushnila", listOf("душнила"), null,
                    KaRuSlangKind.Abbreviation, KaRuSlangRegister.Youth, false, "无趣又爱较真的人"),
                createEntry("zalipat", listOf("залипать"), null,
                    KaRuSlangKind.Abbreviation, KaRuSlangRegister.Casual, false, "沉迷刷（手机）"),
                createEntry("chill", listOf("чилл", "чилить"), "chill",
                    KaRuSlangKind.Borrowing, KaRuSlangRegister.Youth, false, "放松"),
                createEntry("ahah", listOf("ахах", "хаха", "хах"), null,
                    KaRuSlangKind.Laughter, KaRuSlangRegister.Casual, true, "哈哈"),
                createEntry("oru", listOf("ору"), null,
                    KaRuSlangKind.Laughter, KaRuSlangRegister.Casual, false, "笑死（字面「我在吼」）"),
                createEntry("kek", listOf("кек"), null,
                    KaRuSlangKind.Laughter, KaRuSlangRegister.Youth, false, "带嘲笑的笑（少用）"),
                createEntry("lol", listOf("лол"), "lol",
                    KaRuSlangKind.Laughter, KaRuSlangRegister.Casual, false, "哈哈"),
                createEntry("rzhu", listOf("ржу"), null,
                    KaRuSlangKind.Laughter, KaRuSlangRegister.Casual, false, "笑死（字面「我在嘶鸣」）"),
                createEntry("privet", listOf("привет", "прив", "привки"), null,
                    KaRuSlangKind.Abbreviation, KaRuSlangRegister.Casual, true, "你好（привки 很萌）"),
                createEntry("zdarova", listOf("здарова", "дарова"), null,
                    KaRuSlangKind.Abbreviation, KaRuSlangRegister.Casual, false, "你好（男性之间）"),
                createEntry("dd", listOf("дд"), "добрый день",
                    KaRuSlangKind.Abbreviation, KaRuSlangRegister.Casual, false, "白天好（少用）"),
                createEntry("poka", listOf("пока", "покеда"), null,
                    KaRuSlangKind.Abbreviation, KaRuSlangRegister.Casual, true, "再见"),
                createEntry("spoki", listOf("споки", "спокушки"), "спокойной ночи",
                    KaRuSlangKind.Abbreviation, KaRuSlangRegister.Casual, false, "晚安（亲昵）"),
                createEntry("tsem", listOf("цем", "чмоки"), "целую",
                    KaRuSlangKind.Abbreviation, KaRuSlangRegister.Casual, false, "亲一个（поцелуй）"),
                createEntry("obnimashki", listOf("обнимашки"), "объятия",
                    KaRuSlangKind.Abbreviation, KaRuSlangRegister.Casual, false, "抱抱（объятия）"),
            ),
        )

        // The Chinese gloss goes into the gloss map under the key "zh".
        private fun createEntry(
            id: String,
            forms: List<String>,
            full: String?,
            kind: KaRuSlangKind,
            register: KaRuSlangRegister,
            core: Boolean,
            zh: String,
        ) = KaRuSlangEntry(
            id,
            forms,
            full,
            kind,
            register,
            core,
            mapOf("zh" to zh),
        )
    }
}
