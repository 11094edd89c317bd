package no.quavovia.snorkelogg.ui

import no.quavovia.snorkelogg.data.Night
import no.quavovia.snorkelogg.sync.ApiClient

suspend fun HovedViewModel.synkroniserNaa(): ApiClient.Svar {
    val api = ApiClient(prefs)
    val usynk = repo.nightDao.usynkroniserte()
    // With nothing unsynced, reports no change and makes no network call.
    if (usynk.isEmpty()) return ApiClient.Svar(ApiClient.Utfall.INGEN_ENDRING, 0)
    val aktiveRemedier = repo.remedyDao.aktiveNaa().associateBy { it.id }
    val payloads = usynk.map { natt: Night ->
        val prøver = repo.sampleDao.forNatt(natt.id)
        val navn = repo.remedyDao.remedyIderForNattNaa(natt.id)
            .mapNotNull { aktiveRemedier[it]?.name }
        api.byggNattJson(natt, prøver, navn)
    }
    val svar = api.send(payloads)
    // Nights are marked synced, and the time stored, only on OK.
    if (svar.utfall == ApiClient.Utfall.OK) {
        repo.nightDao.merkSynkronisert(usynk.map { it.id })
        prefs.sisteSynk = System.currentTimeMillis()
    }
    // Stored after every send, failures included.
    prefs.sisteSynkUtfall = svar.utfall.name
    prefs.sisteSynkDetalj = "${svar.tall}"
    return svar
}
