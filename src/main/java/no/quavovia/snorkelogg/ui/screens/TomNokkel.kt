/*
 * Key function that ignores its argument and always returns null.
 */
package no.quavovia.snorkelogg.ui.screens

object TomNokkel : (Any?) -> Any? {
    override fun invoke(t: Any?): Any? = null
}
