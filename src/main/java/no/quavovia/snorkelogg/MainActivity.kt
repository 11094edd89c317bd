package no.quavovia.snorkelogg

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import no.quavovia.snorkelogg.audio.OpptaksStatus
import no.quavovia.snorkelogg.audio.RecordingService
import no.quavovia.snorkelogg.data.Prefs
import no.quavovia.snorkelogg.ui.AppNav
import no.quavovia.snorkelogg.ui.visOverLaas
import no.quavovia.snorkelogg.ui.theme.SnorkeloggTheme
import no.quavovia.snorkelogg.ui.theme.Tema
import no.quavovia.snorkelogg.ui.theme.Temavalg
import no.quavovia.snorkelogg.util.Oppvaakning
import no.quavovia.snorkelogg.util.Sprak

class MainActivity : ComponentActivity() {

    /** Har vi lov til å ta opp lyd? Oppdateres i [onResume]. */
    private val harMikrofon = mutableStateOf(false)

    // Samle alle forespørsler i ett kall.
    private val tilgangsdialog = registerForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions()
    ) { resultat ->
        // Mangler svaret for mikrofonen, beholdes forrige verdi.
        harMikrofon.value = resultat[Manifest.permission.RECORD_AUDIO] ?: harMikrofon.value
    }

    // Valgt språk settes på før resten av appen bygges.
    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(Sprak.bruk(newBase))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Tegn innhold under systemlinjene (edge-to-edge).
        enableEdgeToEdge()
        // Sett temaets bakgrunnsfarge med en gang.
        Temavalg.sett(Tema.fra(Prefs(this).tema))
        window.setBackgroundDrawable(
            ColorDrawable(
                when (Temavalg.tema.value) {
                    // Light and colourful themes get a light window background, and every other
                    // theme gets a dark one. This is set before setContent so the window already
                    // has the theme's colour before the first Compose frame is drawn.
                    Tema.LYS, Tema.FARGERIK -> 0xFFF6F8FD.toInt()
                    else -> 0xFF0B1020.toInt()
                }
            )
        )
        // This sets the initial value so the first composition reflects the current grant before
        // onResume runs.
        harMikrofon.value = checkSelfPermission(Manifest.permission.RECORD_AUDIO) ==
            PackageManager.PERMISSION_GRANTED
        setContent {
            val tema by Temavalg.tema.collectAsStateWithLifecycle()
            SnorkeloggTheme(tema) {
                AppNav(harMikrofon.value) { beOmTilganger() }
            }
        }
    }

    private fun beOmTilganger() {
        val liste = buildList {
            add(Manifest.permission.RECORD_AUDIO)
            // POST_NOTIFICATIONS is a runtime permission only from API 33, so it is requested only
            // there.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                add(Manifest.permission.POST_NOTIFICATIONS)
            }
        }
        // The result callback stores only the microphone answer, and the notification answer is
        // ignored.
        tilgangsdialog.launch(liste.toTypedArray())
    }

    override fun onStart() {
        super.onStart()
        // Vis over låseskjermen bare under vekking i nattbordsmodus mens
        // opptaket kjører, og når brukeren har slått det på.
        val prefs = Prefs(this)
        // The window goes over the lock screen only when all four conditions hold. This is checked
        // only in onStart, so later changes take effect on the next start.
        val overLaas = Oppvaakning.vekking.value > 0 && prefs.morgenOverLaas &&
            prefs.nattbordsmodus && OpptaksStatus.tilstand.value.kjorer
        visOverLaas(overLaas)
    }

    override fun onResume() {
        super.onResume()
        // This is true only between onResume and onPause.
        Oppvaakning.appSynlig = true
        // Morgenvarselet skjules når appen er synlig.
        RecordingService.skjulMorgenvarsel(this)
        // Brukeren kan ha endret mikrofontillatelsen i innstillingene mens
        // appen var i bakgrunnen.
        harMikrofon.value = checkSelfPermission(Manifest.permission.RECORD_AUDIO) ==
            PackageManager.PERMISSION_GRANTED
    }

    override fun onPause() {
        super.onPause()
        Oppvaakning.appSynlig = false
    }
}
