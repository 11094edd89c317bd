package no.quavovia.snorkelogg.ui

import no.quavovia.snorkelogg.sync.ApiClient

/**
 * Creates a new ApiClient per call and returns the entitlement with its outcome.
 */
suspend fun HovedViewModel.sjekkPluss(): Pair<ApiClient.Rettighet, ApiClient.Svar> =
    ApiClient(prefs).rettigheter()
