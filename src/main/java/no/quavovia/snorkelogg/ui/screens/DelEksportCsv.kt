/*
 * Exports the data to a CSV file through the view model and offers it to other apps through the
 * system share chooser.
 */
package no.quavovia.snorkelogg.ui.screens

import android.content.Context
import android.content.Intent

import androidx.core.content.FileProvider

import no.quavovia.snorkelogg.ui.HovedViewModel

/** Eksporter til CSV og åpne delingsvelgeren via FileProvider. */
suspend fun delEksportCsv(vm: HovedViewModel, context: Context, delTittel: String) {
    // Suspends until the file is ready, and any exception propagates before an intent is built.
    val fil = vm.eksporterCsv()
    val uri = FileProvider.getUriForFile(context, "no.quavovia.snorkelogg.fileprovider", fil)
    val share = Intent(Intent.ACTION_SEND).apply {
        type = "text/csv"
        putExtra(Intent.EXTRA_STREAM, uri)
        // This flag lets the receiving app read the content URI.
        addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    }
    context.startActivity(Intent.createChooser(share, delTittel))
}
