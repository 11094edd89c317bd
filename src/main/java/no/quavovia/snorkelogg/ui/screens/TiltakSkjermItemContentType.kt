package no.quavovia.snorkelogg.ui.screens

// Maps a list index to the content type of the item at that index.
public class TiltakSkjermItemContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    /**
     * Throws if index is outside items; contentType may return null.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
