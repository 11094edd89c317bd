package no.quavovia.snorkelogg.ui.theme

import no.quavovia.snorkelogg.R

/**
 * Valgbare temaer. [nokkel] er den lagrede nøkkelen; [navnRes] og [omRes]
 * er navn og beskrivelse i valglisten.
 */
enum class Tema(val nokkel: String, val navnRes: Int, val omRes: Int) {
    /**
     * nokkel is the stored value. Renaming it leaves saved choices unmatched, and fra then falls
     * back to SYSTEM.
     */
    SYSTEM("system", R.string.tema_system, R.string.tema_system_om),
    MORK("mork", R.string.tema_mork, R.string.tema_mork_om),
    LYS("lys", R.string.tema_lys, R.string.tema_lys_om),
    FARGERIK("fargerik", R.string.tema_fargerik, R.string.tema_fargerik_om);

    companion object {
        /** Ukjent eller manglende nøkkel gir SYSTEM. */
        fun fra(nokkel: String?): Tema = entries.find { it.nokkel == nokkel } ?: SYSTEM
    }
}
