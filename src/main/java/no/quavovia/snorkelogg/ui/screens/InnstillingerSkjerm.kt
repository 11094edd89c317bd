package no.quavovia.snorkelogg.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import kotlin.math.roundToInt
import no.quavovia.snorkelogg.R
import no.quavovia.snorkelogg.ui.HovedViewModel
import no.quavovia.snorkelogg.ui.components.Gruppekort
import no.quavovia.snorkelogg.ui.components.Kort
import no.quavovia.snorkelogg.ui.components.Rad
import no.quavovia.snorkelogg.ui.components.Skjermtittel
import no.quavovia.snorkelogg.ui.theme.Rom
import no.quavovia.snorkelogg.ui.theme.tekstSvak

/**
 * Innstillinger: grupperte kort med preferanser og handlinger på loggen.
 */
@Composable
fun InnstillingerSkjerm(
    vm: HovedViewModel,
    aapneTiltak: () -> Unit,
    aapneImport: () -> Unit,
    aapneTrening: () -> Unit,
    aapne: (String) -> Unit,
) {
    val prefs = vm.prefs
    // The data card and the training row take the states themselves, so they recompose on their own.
    val netterTilstand = vm.netter.collectAsStateWithLifecycle()
    val netter by netterTilstand
    val trening = vm.trening.collectAsStateWithLifecycle()
    // Recounted each time the nights flow emits, so the data card follows new imports.
    val importert = netter.count { it.erImportert }

    // Hvert kort/rad er sitt eget element i LazyColumn.
    LazyColumn(
        modifier = Modifier.fillMaxWidth().padding(horizontal = Rom.kant),
        verticalArrangement = Arrangement.spacedBy(Rom.mellomKort),
    ) {
        item {
            Skjermtittel(
                tittel = stringResource(R.string.mer_tittel),
                undertekst = stringResource(R.string.mer_undertekst, netter.size, "2.11.0"),
            )
        }
        item { Gruppetittel(stringResource(R.string.innst_gruppe_oversikt)) }
        item { with(InnstillingerPunkt(prefs, aapne)) { Content() } }
        item { Gruppetittel(stringResource(R.string.innst_gruppe_opptak)) }
        item { GruppekortItem(aapne, aapneTiltak, aapneTrening, prefs, trening) }
        item { Gruppetittel(stringResource(R.string.innst_gruppe_data)) }
        item { InnstillingerImportGruppe(importert, aapneImport, prefs, vm, aapne, netterTilstand)(this) }
        item { Gruppetittel(stringResource(R.string.innst_gruppe_utseende)) }
        item { Gruppekort { InnstillingerAppGruppeInnhold(prefs, aapne, vm)(this) } }
        item { Gruppetittel(stringResource(R.string.innst_gruppe_app)) }
        item {
            Kort(Modifier.fillMaxWidth()) {
                Rad(tittel = stringResource(R.string.innst_rettigheter), maerke = ">") {}
            }
        }
    }
}

// ---------- Hjelpere ----------

/** Gruppeoverskrift i store bokstaver over en gruppe kort. */
@Composable
private fun Gruppetittel(tekst: String) {
    // Kotlin's uppercase() ignores the device locale, so the casing of headings is the same in
    // every language.
    Text(
        tekst.uppercase(),
        style = MaterialTheme.typography.labelSmall,
        color = tekstSvak,
        modifier = Modifier.padding(start = Rom.xs, top = Rom.s),
    )
}

/** Ordet for et følsomhetsnivå. */
@Composable
fun folsomhetOrd(nivaa: Float): String = stringResource(
    when {
        // As the chips name them: -3.0 is sensitive and -3.1 very sensitive, 3.0 strict and 3.1
        // very strict. NaN fails every comparison and falls to the very strict word.
        nivaa < -3f -> R.string.folsomhet_svaert_folsom
        nivaa < 0f -> R.string.folsomhet_folsom
        // Only exactly zero, including -0.0, reads as normal; 0.01 is already strict and -0.01
        // sensitive.
        nivaa == 0f -> R.string.folsomhet_normal
        nivaa <= 3f -> R.string.folsomhet_streng
        else -> R.string.folsomhet_svaert_streng
    },
)

/** Ordet for en puff-styrke: 1 svak, 2 middels, ellers tydelig. */
@Composable
fun puffStyrkeOrd(nivaa: Int): String = stringResource(
    when (nivaa) {
        // Zero, negative levels and anything above 2 all get the strong word.
        1 -> R.string.puff_styrke_svak
        2 -> R.string.puff_styrke_middels
        else -> R.string.puff_styrke_tydelig
    },
)

/** Desibel avrundet til heltall. */
fun db(verdi: Float) = "${verdi.roundToInt()} dB"
