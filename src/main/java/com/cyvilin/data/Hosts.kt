package com.cyvilin.data

/**
 * The hosts the texts come from, one setting each: the text API, the wiki API and the source of
 * the Torah scroll's layout. Each defaults to the real host; a run or a test points it elsewhere
 * with the system property named here (for instance at a local stand-in).
 */
object Hosts {
    val text: String get() = System.getProperty("cyvilin.host.text") ?: "https://www.sefaria.org"
    val wiki: String get() = System.getProperty("cyvilin.host.wiki") ?: "https://he.wikisource.org"
    val layout: String get() = System.getProperty("cyvilin.host.layout") ?: "https://tikkun.io"
}
