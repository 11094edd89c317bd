package no.quavovia.snorkelogg.ui

import no.quavovia.snorkelogg.sync.ApiClient

/**
 * Creates a new ApiClient from prefs each call and returns the version with its outcome.
 */
suspend fun HovedViewModel.sjekkOppdatering(): Pair<ApiClient.Versjon, ApiClient.Svar> =
    ApiClient(prefs).nyesteVersjon()
