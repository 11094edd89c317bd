package no.quavovia.snorkelogg.ui

import java.time.LocalDate

import no.quavovia.snorkelogg.data.Treningsokt
import no.quavovia.snorkelogg.util.Snorketrening

/** Lagre én avsluttet treningsøkt. */
suspend fun HovedViewModel.lagreTreningsokt(
    varighetSek: Int, program: Snorketrening.Program, ovelserGjort: Int, ovelserTotalt: Int,
): Long {
    // Save-time date, so a session crossing midnight gets the later day.
    val dato = LocalDate.now().toString()
    // Starttidspunktet: nå minus øktens varighet
    val tsMs = System.currentTimeMillis() - varighetSek * 1000L
    // Completed once done exercises reach the total, so a zero-exercise program always counts as
    // completed.
    val økten = Treningsokt(dato = dato, tsMs = tsMs, varighetSek = varighetSek,
        programKode = program.nokkel, fullfort = ovelserGjort >= ovelserTotalt,
        ovelserGjort = ovelserGjort, ovelserTotalt = ovelserTotalt)
    return repo.lagreTreningsokt(økten)
}
