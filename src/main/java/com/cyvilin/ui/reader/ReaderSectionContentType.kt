package com.cyvilin.ui.reader

// Content type for the section items: every section uses the default (null) type.
private class ReaderSectionContentType(private val sections: List<ReaderSection>) :
    Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        // The lookup still throws for an index outside the sections list.
        sections[index]
        return null
    }
}
