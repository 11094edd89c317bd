/*
 * Turns a per-item key function into a lookup by index into the held list.
 */
package no.quavovia.snorkelogg.ui.screens

class NokkelFraListe(private val key: (Any?) -> Any, private val items: List<Any?>) : (Int) -> Any {
    override fun invoke(i: Int): Any = key(items[i])
}
