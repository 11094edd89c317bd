package no.quavovia.snorkelogg.ui.screens

// Maps a list index to the key of the item at that index.
public class TiltakSkjermItemKey(
    private val key: (Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any? {
    /**
     * Throws if index is outside items; key itself never returns null.
     */
    override fun invoke(index: Int): Any? = key(items[index])
}
