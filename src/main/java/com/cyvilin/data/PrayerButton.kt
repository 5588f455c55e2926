package com.cyvilin.data

/** The prayer buttons on Today, each with a stable key. */
enum class PrayerButton(val key: String) {
    /**
     * Keys must stay distinct, because ALL_KEYS is a set and a repeated key would drop a button.
     */
    BIRCHOT_HASHACHAR("birchot_hashachar"),
    SHACHARIT("shacharit"),
    MINCHA("mincha"),
    CANDLE_LIGHTING("candle_lighting"),
    HAVDALAH("havdalah"),
    KIDDUSH("kiddush"),
    ARVIT("arvit"),
    SHEMA_AL_HAMITA("shema_al_hamita");

    companion object {
        /** Keys of every button. */
        val ALL_KEYS: Set<String> = values().map { it.key }.toSet()
    }
}
