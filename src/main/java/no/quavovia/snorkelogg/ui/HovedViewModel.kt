/*
 * Connects the screens to the database repository, the recording service and the live recording
 * status, and holds all screen state as read-only StateFlows backed by private MutableStateFlows.
 * Each user action launches a coroutine in viewModelScope, moves database, network or file work to
 * Dispatchers.IO, and writes the result back into a flow. The screens read the one-shot message in
 * `melding` and clear it with `kvitterMelding`. Import is a two-step sequence: `lesImportfil`
 * fills `importAnalyse`, and then `utforImport` uses that analysis and clears it. The three
 * watch-data fetches share one busy flag, so only one of them runs at a time. The top-level
 * `lesBegrenset` caps how many bytes an import file may have.
 */
package no.quavovia.snorkelogg.ui

import android.app.Application
import android.content.Context
import android.net.Uri
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.InputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import no.quavovia.snorkelogg.R
import no.quavovia.snorkelogg.audio.Fase
import no.quavovia.snorkelogg.audio.LiveTilstand
import no.quavovia.snorkelogg.audio.OpptaksStatus
import no.quavovia.snorkelogg.audio.RecordingService
import no.quavovia.snorkelogg.data.EgenImport
import no.quavovia.snorkelogg.data.Night
import no.quavovia.snorkelogg.data.Pustepause
import no.quavovia.snorkelogg.data.Remedy
import no.quavovia.snorkelogg.data.RemedyEffect
import no.quavovia.snorkelogg.data.Repository
import no.quavovia.snorkelogg.data.SnorelabImport
import no.quavovia.snorkelogg.data.Treningsstatus
import no.quavovia.snorkelogg.sync.ApiClient
import no.quavovia.snorkelogg.sync.Klokkedata
import no.quavovia.snorkelogg.sync.Oppdatering
import no.quavovia.snorkelogg.util.Oppvaakning
import no.quavovia.snorkelogg.util.Rapport
import no.quavovia.snorkelogg.util.Snorketrening

/**
 * Bindeleddet mellom database, lydopptaker og skjerm.
 */
class HovedViewModel(app: Application) : AndroidViewModel(app) {

    /**
     * A single repository instance serves every database, sync, watch-data and export call in this
     * class.
     */
    val repo = Repository(app)
    /**
     * Settings store taken from the repository. The Plus, sync, version and questionnaire results
     * are saved here so they outlast the ViewModel.
     */
    val prefs = repo.prefs

    /** Direkte fra OpptaksStatus, ikke via databasen. */
    val live: StateFlow<LiveTilstand> = OpptaksStatus.tilstand

    /** Om nattbord-skjermen er skjult. */
    private val _nattbordSkjult = MutableStateFlow(false)
    val nattbordSkjult: StateFlow<Boolean> = _nattbordSkjult


    /**
     * WhileSubscribed(5_000) keeps the upstream query alive for five seconds after the last
     * collector leaves. Until it is collected, `value` stays the empty list, and
     * `apneOppsummering` reads that cached value.
     */
    val netter: StateFlow<List<Night>> = repo.alleNetter()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())

    /**
     * Only the remedies the repository reports as active. `alleTiltak` below also includes the
     * inactive ones.
     */
    val tiltak: StateFlow<List<Remedy>> = repo.aktiveTiltak()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())

    /** Alle tiltak, også de som ikke er aktive. */
    val alleTiltak: StateFlow<List<Remedy>> = repo.alleTiltak()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())

    /** Tiltak valgt for kommende natt. */
    private val _plukketForIKveld = MutableStateFlow<Set<Long>>(emptySet())
    /**
     * A set of remedy ids, so one remedy is picked at most once. `startOpptak` links these ids to
     * the new night.
     */
    val plukketForIKveld: StateFlow<Set<Long>> = _plukketForIKveld

    /** Beregnet effekt per tiltak. */
    private val _effekter = MutableStateFlow<List<RemedyEffect>>(emptyList())
    /**
     * Filled only by `oppdaterEffekter`, so every action that changes nights or remedy links must
     * call that method to keep this list current.
     */
    val effekter: StateFlow<List<RemedyEffect>> = _effekter

    private val _melding = MutableStateFlow<String?>(null)
    /**
     * Null means no message is pending. The screen shows a non-null value and then calls
     * `kvitterMelding`.
     */
    val melding: StateFlow<String?> = _melding

    private val _trening = MutableStateFlow<Treningsstatus?>(null)
    /**
     * Null until the first `oppdaterTrening` finishes.
     */
    val trening: StateFlow<Treningsstatus?> = _trening

    /**
     * Each step runs in its own coroutine, so the three loads run independently. The picks are
     * restored only when `husketiltak` is on.
     */
    init {
        // Ved oppstart: hent forrige natts tiltak, effekter og treningsstatus.
        viewModelScope.launch { lastForrigeNattsTiltak() }
        viewModelScope.launch { oppdaterEffekter() }
        oppdaterTrening()
    }

    // --- Pluss og synk ----------------------------------------------------

    private val _sjekkerPluss = MutableStateFlow(false)
    /**
     * True only while the Plus entitlement check is running.
     */
    val sjekkerPluss: StateFlow<Boolean> = _sjekkerPluss

    // --- Oppdatering ------------------------------------------------------

    private val _oppdatering = MutableStateFlow<String?>(null)
    /**
     * Holds the user-facing text from the last `sjekkOppdatering`. It stays null until a check
     * completes.
     */
    val oppdatering: StateFlow<String?> = _oppdatering

    private val _sjekkerOppdatering = MutableStateFlow(false)
    /**
     * True while a version check is running, so the screen can show progress.
     */
    val sjekkerOppdatering: StateFlow<Boolean> = _sjekkerOppdatering

    /**
     * Download state starts as Uvirksom. `lastNedOppdatering` moves it through Laster to the
     * result that `Oppdatering.lastNed` returns.
     */
    private val _nedlasting =
        MutableStateFlow<Oppdatering.Tilstand>(
            Oppdatering.Tilstand.Uvirksom
        )
    val nedlasting: StateFlow<Oppdatering.Tilstand> = _nedlasting

    // --- Import (SnoreLab) -----------------------------------------------

    private val _importAnalyse = MutableStateFlow<SnorelabImport.Analyse?>(null)
    /**
     * Holds the parsed import file waiting for confirmation. `utforImport` does nothing while this
     * is null.
     */
    val importAnalyse: StateFlow<SnorelabImport.Analyse?> = _importAnalyse

    /** Feilmelding til brukeren når import ikke lyktes. */
    private val _importFeil = MutableStateFlow<String?>(null)
    val importFeil: StateFlow<String?> = _importFeil

    private val _importJobber = MutableStateFlow(false)
    /**
     * Busy flag for both reading and carrying out an import. It is reset in `finally`, so it
     * clears even after a failure.
     */
    val importJobber: StateFlow<Boolean> = _importJobber

    /** Antall netter importert i siste fullførte import. */
    private val _importFerdig = MutableStateFlow<Int?>(null)
    /**
     * Number of nights imported, or null before an import completes and after a reset.
     */
    val importFerdig: StateFlow<Int?> = _importFerdig

    // --- Klokkedata -----------------------------------------------------

    private val _henterKlokke = MutableStateFlow(false)
    /**
     * Shared busy flag for the diagnosis and both watch-data fetches. Each of them returns early
     * while it is set.
     */
    val henterKlokke: StateFlow<Boolean> = _henterKlokke

    private val _klokkeTilgang = MutableStateFlow<Klokkedata.Tilgang?>(null)
    /**
     * Null until `sjekkKlokkeTilgang` has run.
     */
    val klokkeTilgang: StateFlow<Klokkedata.Tilgang?> = _klokkeTilgang

    /** Resultat av siste diagnosekjøring. */
    private val _klokkeDiagnose = MutableStateFlow<Klokkedata.Diagnose?>(null)
    val klokkeDiagnose: StateFlow<Klokkedata.Diagnose?> = _klokkeDiagnose

    /**
     * Formats a string resource through the application context, so the ViewModel needs no
     * Activity.
     */
    private fun tekst(res: Int, vararg arg: Any?) =
        getApplication<Application>().getString(res, *arg)

    /**
     * Maps each sync outcome to its text. OK and SERVERFEIL include the number from `svar.tall` in
     * the text.
     */
    private fun forklar(svar: ApiClient.Svar): String = when (svar.utfall) {
        ApiClient.Utfall.OK -> tekst(R.string.pluss_synk_ok, svar.tall)
        ApiClient.Utfall.INGEN_ENDRING -> tekst(R.string.pluss_synk_ingen)
        ApiClient.Utfall.IKKE_AKTIVERT -> tekst(R.string.pluss_synk_ikke_aktivert)
        ApiClient.Utfall.AVVIST -> tekst(R.string.pluss_synk_avvist)
        ApiClient.Utfall.SERVERFEIL -> tekst(R.string.pluss_synk_serverfeil, svar.tall)
        ApiClient.Utfall.INGEN_KONTAKT -> tekst(R.string.pluss_synk_ingen_kontakt)
    }

    /**
     * Rebuilds the last sync message from the stored outcome name and detail. A blank name or an
     * unknown enum name gives the empty-status text. A detail that is not a number becomes 0. For
     * example, "SERVERFEIL" with detail "7" gives the server-error text with 7, and with detail
     * "abc" it gives the same text with 0.
     */
    fun sisteSynkTekst(): String {
        val navn = prefs.sisteSynkUtfall.ifBlank { return tekst(R.string.pluss_synk_status_tom) }
        val utfall = runCatching { ApiClient.Utfall.valueOf(navn) }
            .getOrNull() ?: return tekst(R.string.pluss_synk_status_tom)
        return forklar(ApiClient.Svar(utfall, prefs.sisteSynkDetalj.toIntOrNull() ?: 0))
    }

    /**
     * Skjuler nattbord-skjermen og kvitterer for oppvåkningen.
     */
    fun skjulNattbord() {
        // Hides the bedside screen first and then acknowledges the wake-up through `Oppvaakning`.
        _nattbordSkjult.value = true
        Oppvaakning.kvitter()
    }

    /**
     * Shows the bedside screen again. `startOpptak` also resets this flag.
     */
    fun visNattbord() { _nattbordSkjult.value = false }

    /**
     * Restores tonight's picks from the latest finished night, but only when remembering remedies
     * is enabled. With no finished night it returns and leaves the set as it is.
     */
    private suspend fun lastForrigeNattsTiltak() {
        if (!prefs.husketiltak) return
        val forrige = repo.nightDao.sisteFerdige() ?: return
        _plukketForIKveld.value = repo.remedyDao.remedyIderForNattNaa(forrige.id).toSet()
    }

    /**
     * Toggles one id. For example, {1, 3} with id 3 gives {1}, and then id 5 gives {1, 5}.
     */
    fun vekslTiltakIKveld(id: Long) {
        val nå = _plukketForIKveld.value
        _plukketForIKveld.value = if (id in nå) nå - id else nå + id
    }

    /** Velger de samme tiltakene som forrige fullførte natt. */
    fun plukkSomForrigeNatt() = viewModelScope.launch {
        val forrige = repo.nightDao.sisteFerdige()
        // With no finished night, the current picks stay as they are and only a message is shown.
        if (forrige == null) {
            _melding.value = getApplication<Application>().getString(R.string.melding_ingen_forrige)
            return@launch
        }
        val ider = repo.remedyDao.remedyIderForNattNaa(forrige.id).toSet()
        _plukketForIKveld.value = ider
        // An empty previous set still replaces the current picks, and the message says so.
        _melding.value = if (ider.isEmpty())
            getApplication<Application>().getString(R.string.melding_forrige_tom)
        else
            getApplication<Application>().getString(R.string.melding_hentet, ider.size, forrige.dateKey)
    }

    fun nullstillKveldensPlan() { _plukketForIKveld.value = emptySet() }

    /**
     * Starts the recording service and then links tonight's picks to the night the service
     * creates.
     */
    fun startOpptak() {
        _nattbordSkjult.value = false
        RecordingService.start(getApplication())
        viewModelScope.launch {
            // Vent til økten faktisk er i gang før tiltak knyttes til den.
            repeat(40) {
                val s = OpptaksStatus.tilstand.value
                if (s.nightId > 0 && s.kjorer) {
                    // Each picked remedy is linked to the new night with the flag set to true.
                    for (id in _plukketForIKveld.value) {
                        repo.settTiltakForNatt(s.nightId, id, true)
                    }
                    return@launch
                }
                delay(250)
            }
        }
    }

    fun stoppOpptak() {
        // Acknowledges any wake-up before telling the service to stop.
        Oppvaakning.kvitter()
        RecordingService.stopp(getApplication())
    }

    /** Skifter mellom pause og fortsett. */
    fun vekslePause() {
        // Only the PAUSET phase resumes. Every other phase, including running, sends pause.
        if (OpptaksStatus.tilstand.value.fase == Fase.PAUSET)
            RecordingService.fortsett(getApplication())
        else
            RecordingService.pause(getApplication())
    }

    // Historikk
    fun natt(id: Long) = repo.natt(id)
    fun samples(id: Long) = repo.samples(id)
    fun episoder(id: Long) = repo.episoder(id)
    fun tiltakForNatt(id: Long) = repo.tiltakForNatt(id)

    /**
     * Effects are recomputed after the link change has been stored, because the per-remedy effect
     * depends on which nights have which remedies.
     */
    fun settTiltakForNatt(nightId: Long, remedyId: Long, på: Boolean) = viewModelScope.launch {
        repo.settTiltakForNatt(nightId, remedyId, på)
        oppdaterEffekter()
    }

    fun lagreNotat(natt: Night, notat: String) = viewModelScope.launch {
        // A blank note is stored as null, not as an empty string.
        repo.oppdaterNatt(natt.copy(notes = notat.ifBlank { null }))
    }

    fun lagreUthvilt(natt: Night, verdi: Int?) = viewModelScope.launch {
        repo.oppdaterNatt(natt.copy(restRating = verdi))
    }

    fun lagreVekt(natt: Night, kg: Double?) = viewModelScope.launch {
        repo.oppdaterNatt(natt.copy(weightKg = kg))
        // The night always gets the given weight, even null. Only a positive weight is remembered
        // as `sisteVekt` to pre-fill later entries.
        if (kg != null && kg > 0) prefs.sisteVekt = kg.toFloat()
    }

    fun slettNatt(id: Long) = viewModelScope.launch {
        // Deleting a night changes the data behind the effect calculation, so the effects are
        // recomputed afterwards.
        repo.slettNatt(id)
        oppdaterEffekter()
    }

    /**
     * Only the repository writes. The `tiltak` flows pick up the change from their queries.
     */
    fun lagreTiltak(remedy: Remedy) = viewModelScope.launch { repo.lagreTiltak(remedy) }

    fun slettTiltak(id: Long) = viewModelScope.launch { repo.slettTiltak(id) }

    /**
     * The calculation runs on IO. Only the finished list is written to the flow.
     */
    fun oppdaterEffekter() = viewModelScope.launch {
        _effekter.value = withContext(Dispatchers.IO) { repo.effektPerTiltak() }
    }

    fun sjekkPluss() = viewModelScope.launch {
        _sjekkerPluss.value = true
        // The repository returns the entitlement or null, together with a response whose outcome
        // explains the null case.
        val (rettighet, feil) = withContext(Dispatchers.IO) { repo.sjekkRettighet() }
        _sjekkerPluss.value = false

        // On failure, the stored Plus settings are left as they are and only the explanation is
        // shown.
        if (rettighet == null) {
            _melding.value = forklar(feil)
            return@launch
        }
        // Saves the check time, the Plus status and the sync token, so sync can use them later
        // without a new check.
        prefs.sisteRettighetSjekk = System.currentTimeMillis()
        prefs.plussAktiv = rettighet.pluss
        prefs.plussPlan = rettighet.plan
        prefs.plussUtlop = rettighet.utlop
        prefs.synkToken = rettighet.synkToken

        _melding.value = tekst(
            if (rettighet.pluss) R.string.pluss_aktiv else R.string.pluss_ikke_aktiv
        )
        // Med Pluss og synk påslått synkroniseres det med en gang.
        if (rettighet.pluss && prefs.synkPaa) synkroniserNaa()
    }

    /** Synkroniserer nå og melder utfallet. */
    fun synkroniserNaa() = viewModelScope.launch {
        // Every outcome, including failures, is shown through `forklar`.
        val svar = withContext(Dispatchers.IO) { repo.utforSynk() }
        _melding.value = forklar(svar)
    }

    /**
     * Starts its own coroutine, so callers do not wait for the new status.
     */
    fun oppdaterTrening() = viewModelScope.launch {
        _trening.value = withContext(Dispatchers.IO) { repo.hentTrening() }
    }

    /**
     * Lagrer en treningsøkt, også en avbrutt.
     */
    fun lagreTreningsokt(
        program: Snorketrening.Program,
        varighetSek: Int,
        ovelserGjort: Int,
        ovelserTotalt: Int,
    ) = viewModelScope.launch {
        // The session is stored before the status reload, so the reload sees it.
        withContext(Dispatchers.IO) {
            repo.lagreOkt(varighetSek, program, ovelserGjort, ovelserTotalt)
        }
        oppdaterTrening()
        // A session with all exercises done counts as complete. Otherwise the message shows the
        // counts, for example 3 of 5.
        _melding.value = if (ovelserGjort >= ovelserTotalt)
            tekst(R.string.tren_okt_fullfort)
        else
            tekst(R.string.tren_okt_avbrutt, ovelserGjort, ovelserTotalt)
    }

    /** Sann når en publisert versjon har høyere versjonskode enn denne (21100). */
    val harNyVersjon: Boolean
        get() = prefs.nyesteVersjonKode > 21100

    /**
     * Fetches the latest published version and stores it in prefs. `lastNedOppdatering` and
     * `harNyVersjon` read it from there.
     */
    fun sjekkOppdatering() = viewModelScope.launch {
        _sjekkerOppdatering.value = true
        val (versjon, svar) = withContext(Dispatchers.IO) { repo.sjekkVersjon() }
        _sjekkerOppdatering.value = false

        // INGEN_ENDRING without a version means nothing has been published. Other outcomes are
        // explained as sync errors.
        if (versjon == null) {
            _oppdatering.value = if (svar.utfall == ApiClient.Utfall.INGEN_ENDRING)
                tekst(R.string.om_ingen_publisert)
            else
                forklar(svar)
            return@launch
        }
        prefs.sisteVersjonSjekk = System.currentTimeMillis()
        prefs.nyesteVersjon = versjon.versjon
        prefs.nyesteVersjonKode = versjon.versjonKode
        prefs.nyesteVersjonUrl = versjon.url
        prefs.nyesteVersjonSha = versjon.sha256
        prefs.nyesteVersjonStorrelse = versjon.storrelse
        prefs.nyesteVersjonBygget = versjon.bygget

        // The version code is compared with 21100. For example, 21105 gives the ready-to-download
        // text, 21099 gives `om_nyere`, and 21100 gives the up-to-date text.
        _oppdatering.value = when {
            versjon.versjonKode > 21100 -> tekst(R.string.om_versjon_klar, versjon.versjon, versjon.bygget)
            versjon.versjonKode < 21100 -> tekst(R.string.om_nyere)
            else -> tekst(R.string.om_oppdatert)
        }
    }

    fun lastNedOppdatering() = viewModelScope.launch {
        // Returns at once while a download is in progress, so a second tap does not start another
        // one.
        if (_nedlasting.value is Oppdatering.Tilstand.Laster) return@launch
        // The version is rebuilt from the saved prefs, so a successful `sjekkOppdatering` must
        // have run first.
        val versjon = ApiClient.Versjon(
            prefs.nyesteVersjon,
            prefs.nyesteVersjonKode,
            prefs.nyesteVersjonUrl,
            prefs.nyesteVersjonBygget,
            prefs.nyesteVersjonStorrelse,
            prefs.nyesteVersjonSha,
        )
        // A blank URL, for example when no version has been checked yet, is reported as a NETT
        // failure without trying a download.
        if (versjon.url.isBlank()) {
            _nedlasting.value = Oppdatering.Tilstand.Feil(Oppdatering.Grunn.NETT)
            return@launch
        }
        // Progress starts at 0 bytes of the size published with the version, and each step of
        // the download is reported in _nedlasting.
        _nedlasting.value = Oppdatering.Tilstand.Laster(0L, versjon.storrelse)
        val resultat = withContext(Dispatchers.IO) {
            // The progress callback runs in the IO context and writes straight into the StateFlow.
            Oppdatering.lastNed(getApplication(), versjon) { mottatt, totalt ->
                _nedlasting.value = Oppdatering.Tilstand.Laster(mottatt, totalt)
            }
        }
        // The final state, success or failure, replaces the last progress value.
        _nedlasting.value = resultat
    }

    /**
     * Sets the download state back to Uvirksom so the screen can offer a new attempt.
     */
    fun nullstillNedlasting() { _nedlasting.value = Oppdatering.Tilstand.Uvirksom }

    /**
     * Clears the old analysis, error and count before reading, so the results of two files never
     * mix.
     */
    fun lesImportfil(uri: Uri) = viewModelScope.launch {
        _importJobber.value = true
        _importFeil.value = null
        _importAnalyse.value = null
        _importFerdig.value = null
        try {
            val analyse = withContext(Dispatchers.IO) { lesAnalyse(uri) }
            _importAnalyse.value = analyse
        } catch (e: SnorelabImport.UgyldigFil) {
            _importFeil.value = tekst(e.grunn)
        } catch (e: Exception) {
            // Any other failure shows its message, or the exception class name when there is no
            // message.
            _importFeil.value = tekst(R.string.import_feil_lese, e.message ?: e.javaClass.simpleName)
        } finally {
            // Runs in `finally`, so the busy flag clears whichever branch ran.
            _importJobber.value = false
        }
    }

    /**
     * Les en importfil som analyse: først appens eget format, ellers SnoreLab-formatet.
     */
    private suspend fun lesAnalyse(uri: Uri): SnorelabImport.Analyse {
        val tekst = lesTekst(uri)
        // `EgenImport.analyser` returns null for text that is not in the app's own format, and the
        // code then falls back to the SnoreLab parser. Each parser gets the already stored starts
        // or dates.
        EgenImport.analyser(tekst, repo.registrerteStarter())?.let { return it }
        return SnorelabImport.analyser(tekst, repo.registrerteDatoer())
    }

    /** Leser hele filen som UTF-8, men avviser filer over 4 MiB. */
    private fun lesTekst(uri: Uri): String {
        // A null stream from the content resolver becomes an IllegalStateException. `lesImportfil`
        // catches it as a general exception and shows it in the read-error text.
        val strøm = getApplication<Application>().contentResolver.openInputStream(uri)
            ?: throw IllegalStateException(tekst(R.string.import_feil_lese, "?"))
        return strøm.use { inn ->
            val bytes = try {
                // The limit is 4 * 1024 * 1024 = 4,194,304 bytes.
                lesBegrenset(inn, 4 * 1024 * 1024)
            } catch (e: ImportForStor) {
                throw IllegalStateException(tekst(R.string.import_feil_stor))
            }
            String(bytes, Charsets.UTF_8)
        }
    }

    /**
     * Needs an analysis from `lesImportfil`. Clearing it after success stops the same analysis
     * from being imported twice.
     */
    fun utforImport() = viewModelScope.launch {
        val analyse = _importAnalyse.value ?: return@launch
        _importJobber.value = true
        try {
            val antall = withContext(Dispatchers.IO) { repo.importerSnorelab(analyse) }
            _importFerdig.value = antall
            _importAnalyse.value = null
            oppdaterEffekter()
            // Imported nights are synced right away when Plus and sync are both on.
            if (prefs.plussAktiv && prefs.synkPaa) synkroniserNaa()
        } catch (e: Exception) {
            _importFeil.value = tekst(R.string.import_feil_stoppet, e.message ?: e.javaClass.simpleName)
        } finally {
            _importJobber.value = false
        }
    }

    /**
     * Leaves the busy flag alone. Only the two import coroutines change it.
     */
    fun nullstillImport() {
        _importAnalyse.value = null
        _importFeil.value = null
        _importFerdig.value = null
    }

    fun slettImporterte() = viewModelScope.launch {
        val antall = withContext(Dispatchers.IO) { repo.slettImporterte() }
        // Clears any pending import state, because the deleted rows may be what it described.
        nullstillImport()
        oppdaterEffekter()
        _melding.value = if (antall > 0)
            tekst(R.string.import_slettet, antall)
        else
            tekst(R.string.import_ingen_slettet)
    }

    fun klokkeTilstand() = Klokkedata.tilstand(getApplication())

    /**
     * The access result replaces the previous one and is never reset to null here.
     */
    fun sjekkKlokkeTilgang() = viewModelScope.launch {
        _klokkeTilgang.value = withContext(Dispatchers.IO) { repo.hentKlokkeTilgang() }
    }

    fun kjorKlokkediagnose() = viewModelScope.launch {
        // The check and the set both run on viewModelScope's main dispatcher before any
        // suspension, so two taps cannot both pass the check.
        if (_henterKlokke.value) return@launch
        _henterKlokke.value = true
        _klokkeDiagnose.value = withContext(Dispatchers.IO) { repo.kjorDiagnose() }
        _henterKlokke.value = false
    }

    fun pauser(nightId: Long) = repo.pauser(nightId)
    fun helsemaalinger(nightId: Long) = repo.helsemaalinger(nightId)

    /**
     * The default count of 14 is passed straight to the repository. The return value is the number
     * of new items, and 0 gives the nothing-new message.
     */
    fun hentKlokkedata(antall: Int = 14) = viewModelScope.launch {
        if (_henterKlokke.value) return@launch
        _henterKlokke.value = true
        val nye = withContext(Dispatchers.IO) { repo.hentKlokkedataAntall(antall) }
        _henterKlokke.value = false
        _melding.value = if (nye > 0)
            tekst(R.string.klokke_hentet, nye)
        else
            tekst(R.string.klokke_ingen_nye)
    }

    /**
     * Shares the busy guard with the other watch fetches.
     */
    fun hentKlokkedataForNatt(nightId: Long) = viewModelScope.launch {
        if (_henterKlokke.value) return@launch
        _henterKlokke.value = true
        val utfall = withContext(Dispatchers.IO) { repo.hentKlokkeNatt(nightId) }
        _henterKlokke.value = false
        // The `when` covers all four `Klokkeutfall` values, so it needs no else branch.
        _melding.value = tekst(when (utfall) {
            Repository.Klokkeutfall.HENTET -> R.string.klokke_natt_hentet
            Repository.Klokkeutfall.INGEN_DATA -> R.string.klokke_natt_ingen
            Repository.Klokkeutfall.INGEN_TILGANG -> R.string.klokke_ingen_tilgang
            Repository.Klokkeutfall.MANGLER_HEALTH_CONNECT -> R.string.klokke_mangler_hc
        })
    }

    fun slettKlokkedata() = viewModelScope.launch {
        val antall = withContext(Dispatchers.IO) { repo.slettKlokkedataAntall() }
        // The diagnosis is cleared because it described the data that was just deleted.
        _klokkeDiagnose.value = null
        _melding.value = if (antall > 0)
            tekst(R.string.klokke_slettet, antall)
        else
            tekst(R.string.klokke_ingenting_aa_slette)
    }

    /**
     * Samler pustepausene fra netter med klokkedata og åpner oppsummeringen.
     */
    suspend fun apneOppsummering(maaneder: Set<String>): String {
        val pauser = withContext(Dispatchers.IO) {
            val liste = mutableListOf<Pustepause>()
            // Only nights marked with watch data are queried, one pause query per night, inside
            // the IO block.
            netter.value.filter { it.harKlokkedata }.forEach { liste.addAll(repo.pauseDao.forNatt(it.id)) }
            liste
        }
        // Passes the same cached night list that was used for the pause filter.
        return Rapport.apne(getApplication(), maaneder, netter.value, pauser)
    }

    /**
     * Builds the CSV file on IO and returns it to the caller, which must call this from a
     * coroutine.
     */
    suspend fun eksporterCsv(): File = withContext(Dispatchers.IO) {
        repo.eksporterCsv()
    }

    fun slettAlleKlipp() = viewModelScope.launch {
        withContext(Dispatchers.IO) {
            repo.slettAlleKlipp()
        }
        // The confirmation is shown after the deletion has finished.
        _melding.value = tekst(R.string.klipp_slettet)
    }

    /**
     * Runs on the caller's thread. Nothing here moves it to IO.
     */
    fun klippStorrelse(): Long = repo.klippStorrelse()

    /**
     * Clears the pending message after the screen has shown it.
     */
    fun kvitterMelding() { _melding.value = null }

    /** Nullstiller svarene i apné-skjemaet, så poengsummen ikke vises før det fylles ut igjen. */
    fun nullstillApne(@Suppress("UNUSED_PARAMETER") kontekst: Context) {
        // Empty answers and a zero completion time together count as not filled in.
        prefs.apneSvar = ""
        prefs.apneUtfylt = 0L
    }
}

/**
 * Leser hele innstrømmen, men feiler med [ImportForStor] så snart den
 * passerer [maks] byte i stedet for å bufre alt først.
 */
fun lesBegrenset(inn: InputStream, maks: Int): ByteArray {
    // The initial capacity is the smaller of the limit and 64 KiB, so a small limit does not
    // reserve a full chunk.
    val ut = ByteArrayOutputStream(minOf(maks, 64 * 1024))
    val buffer = ByteArray(64 * 1024)
    var lest = 0
    while (true) {
        val n = inn.read(buffer)
        // `read` returns -1 at end of stream, which stops the loop.
        if (n <= 0) break
        lest += n
        // The total is checked before the chunk is written. With a limit of 4,194,304, a file of
        // 4,194,305 bytes fails on its last chunk, and nothing past the limit is buffered.
        if (lest > maks) throw ImportForStor()
        ut.write(buffer, 0, n)
    }
    return ut.toByteArray()
}
