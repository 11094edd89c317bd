package no.quavovia.snorkelogg.ui

import android.app.Application

import no.quavovia.snorkelogg.sync.Klokkedata

/** Kjør klokkediagnosen med standardinnstillingene. */
suspend fun HovedViewModel.kjorKlokkediagnose(): Klokkedata.Diagnose =
    Klokkedata.diagnose(getApplication<Application>())
