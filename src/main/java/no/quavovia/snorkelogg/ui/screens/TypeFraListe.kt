/*
 * Maps an index to the content type of that list item.
 */
package no.quavovia.snorkelogg.ui.screens

class TypeFraListe(private val contentType: (Any?) -> Any?, private val items: List<Any?>) : (Int) -> Any? {
    override fun invoke(i: Int): Any? = contentType(items[i])
}
