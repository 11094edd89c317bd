package no.quavovia.snorkelogg.ui.screens

// Default key for list items: none.
public object TiltakSkjermNullKey : (Any?) -> Nothing? {
    /**
     * Ignores its argument and returns null for every input.
     */
    override fun invoke(element: Any?): Nothing? = null
}
