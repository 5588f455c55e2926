package com.cyvilin.data

/**
 * Selectable prayer-text traditions.
 */
enum class Nusach { ASHKENAZ, SEFARD, EDOT_HAMIZRACH, CHABAD }
