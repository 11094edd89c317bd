package no.quavovia.snorkelogg.ui.components

import androidx.compose.ui.unit.dp

/**
 * Felles mål som brukes på tvers av grafene.
 */
object Graf {
    /** Luft mellom diagramkanten og aksetallene. */
    val akseLuft = 5.dp

    val toppMarg = 9.dp
    val bunnLuft = 4.dp

    val haarstrek = 1.dp
    val grunnlinje = 1.5.dp
    val kurve = 2.dp
    val markor = 1.5.dp
    val minSoyle = 2.5.dp
    val soyleBredde = 3.dp
    val soyleHjorne = 1.dp
    val prikk = 3.dp
    /**
     * Dash and gap are equal, giving an even 4 dp on, 4 dp off pattern.
     */
    val stipletStrek = 4.dp
    val stipletHull = 4.dp
    val sporHoyde = 12.dp
    val sporLuft = 5.dp
}
