package no.quavovia.snorkelogg.ui.theme

import androidx.compose.ui.unit.dp

/** Avstander i dp. */
object Rom {
    val xs = 4.dp
    val s = 8.dp
    val m = 12.dp
    /**
     * kant below has the same 16 dp but is separate, so changing l leaves it alone.
     */
    val l = 16.dp
    val xl = 22.dp
    val xxl = 32.dp

    /** Marg mot skjermkanten. */
    val kant = 16.dp

    /** Luft mellom kort. */
    val mellomKort = 12.dp
}

/** Faste størrelser. */
object Dim {
    /** Ikon inne i en knapp. */
    val Ikon = 18.dp
}
