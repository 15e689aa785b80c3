/*
 * Enum pairing each recognisable language with its Tesseract tag; languageByTessTag maps a tag
 * back to its constant.
 */
package io.gallero.sdk.entity

/**
 * A language that text recognition reads, with its Tesseract language tag.
 */
enum class Language(val tessTag: String) {
    ARABIC("ara"),
    BULGARIAN("bul"),
    CHINESE_SIMPLIFIED("chi_sim"),
    CHINESE_TRADITIONAL("chi_tra"),
    CROATIAN("hrv"),
    CZECH("ces"),
    DANISH("dan"),
    DUTCH("nld"),
    ENGLISH("eng"),
    ESTONIAN("est"),
    FINNISH("fin"),
    FRENCH("fra"),
    GERMAN("deu"),
    GREEK("ell"),
    HEBREW("heb"),
    HUNGARIAN("hun"),
    ITALIAN("ita"),
    JAPANESE("jpn"),
    KOREAN("kor"),
    LATVIAN("lav"),
    LITHUANIAN("lit"),
    NORWEGIAN("nor"),
    POLISH("pol"),
    PORTUGUESE("por"),
    ROMANIAN("ron"),
    RUSSIAN("rus"),
    SERBIAN("srp"),
    SLOVAK("slk"),
    SLOVENIAN("slv"),
    SPANISH("spa"),
    SWEDISH("swe"),
    TURKISH("tur"),
    UKRAINIAN("ukr")
    ;

    companion object {
        /**
         * Scans values(), which allocates a fresh array on each call, for an exact, case-sensitive
         * match. "eng" gives ENGLISH, but "ENG" or an unknown tag gives null. All tags are
         * distinct, so at most one constant can match.
         */
        @JvmStatic
        fun languageByTessTag(tag: String): Language? = values().firstOrNull { it.tessTag == tag }
    }
}
