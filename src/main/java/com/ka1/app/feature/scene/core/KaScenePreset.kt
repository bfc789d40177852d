/*
 * Gives each closeness preset a fixed wire string and a default KaSceneIntimacyRule, built from
 * two integers and an address default. fromWire maps a stored or received string back to its
 * preset. In every row the first number is no larger than the second.
 */
package com.ka1.app.feature.scene.core

/** Closeness presets: each preset has one default rule. */
enum class KaScenePreset(val wire: String) {
    Partner("partner"),
    Friend("friend"),
    Colleague("colleague"),
    Teacher("teacher"),
    Client("client"),
    Landlord("landlord"),
    /**
     * The wire value is camelCase "shopStaff", so fromWire must be given exactly that spelling.
     */
    ShopStaff("shopStaff"),
    Custom("custom");

    /** The preset's default closeness rule. */
    val defaultRule: KaSceneIntimacyRule
        get() = when (this) {
            Partner -> KaSceneIntimacyRule(60, 100, KaSceneAddressDefault.Informal)
            Friend -> KaSceneIntimacyRule(45, 90, KaSceneAddressDefault.Informal)
            Colleague -> KaSceneIntimacyRule(25, 60, KaSceneAddressDefault.FormalPendingSwitch)
            Teacher -> KaSceneIntimacyRule(20, 30, KaSceneAddressDefault.Formal)
            Client -> KaSceneIntimacyRule(15, 30, KaSceneAddressDefault.Formal)
            Landlord -> KaSceneIntimacyRule(15, 30, KaSceneAddressDefault.Formal)
            ShopStaff -> KaSceneIntimacyRule(10, 30, KaSceneAddressDefault.Formal)
            Custom -> KaSceneIntimacyRule(30, 100, KaSceneAddressDefault.UserChoice)
        }

    companion object {
        /**
         * Matching is exact and case-sensitive. Null or an unknown string returns null rather than
         * a fallback preset; for example, "ShopStaff" gives null.
         */
        fun fromWire(value: String?): KaScenePreset? = entries.firstOrNull { it.wire == value }
    }
}
