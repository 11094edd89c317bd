/*
 * Shows one night's watch data as a Klokkekort inside a lazy list: Content reads the current
 * measurements, samples and loading flag from their State holders and hands them on with the
 * night's valid pauses and ten sample points. A refresh from the card asks HovedViewModel to fetch
 * watch data for this night's id.
 */
package no.quavovia.snorkelogg.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import no.quavovia.snorkelogg.data.Helsemaaling
import no.quavovia.snorkelogg.data.Night
import no.quavovia.snorkelogg.data.Pustepause
import no.quavovia.snorkelogg.data.Sample
import no.quavovia.snorkelogg.ui.HovedViewModel
import no.quavovia.snorkelogg.ui.components.Klokkekort

internal class KlokkekortItem(
    private val night: Night,
    private val gyldigePauser: List<Pustepause>,
    private val vm: HovedViewModel,
    private val helsemaalinger: State<List<Helsemaaling>>,
    private val samples: State<List<Sample>>,
    private val henterKlokke: State<Boolean>,
) {

    @Composable
    fun LazyItemScope.Content() {
        // Reading each State's value here, inside the composable, makes Compose recompose this
        // item whenever any of the three values changes.
        val helsemaalingerListe = helsemaalinger.value
        val samplesListe = samples.value
        val henter = henterKlokke.value
        Klokkekort(
            night = night,
            helsemaalinger = helsemaalingerListe,
            gyldigePauser = gyldigePauser,
            samples = samplesListe,
            samplePunkter = 10,
            henter = henter,
            onRefresh = { vm.hentKlokkedataForNatt(night.id) },
        )
    }
}
