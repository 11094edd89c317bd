package no.quavovia.snorkelogg.ui.screens

// Default content type for list items: none.
public object TiltakSkjermNullContentType : (Any?) -> Nothing? {
    /**
     * Ignores its argument, so no item ever gets a content type.
     */
    override fun invoke(element: Any?): Nothing? = null
}
