package no.quavovia.snorkelogg.audio

import android.content.Context
import java.io.File

/**
 * Mappen for lydklipp, i appens interne lagring på enheten.
 */
object Klippmappe {

    fun mappe(context: Context): File = File(context.filesDir, "klipp").also { dir ->
        if (!dir.exists()) dir.mkdirs()
    }

    fun fil(context: Context, navn: String): File = File(mappe(context), navn)

    /**
     * Sletter klipp som er eldre enn [dager] dager. Returnerer navnene på det
     * som ble slettet — tom liste hvis ingenting var gammelt nok eller
     * [dager] ikke er positiv.
     */
    fun ryddGamle(context: Context, dager: Int): List<String> {
        if (dager <= 0) return emptyList()
        // 24L forces Long arithmetic. 30 days is 2,592,000,000 ms, which would overflow Int.
        val grense = System.currentTimeMillis() - dager * 24L * 60 * 60 * 1000
        val slettet = mutableListOf<String>()
        // listFiles() returns null if the folder cannot be read; then nothing is deleted. Only
        // files that were actually deleted are named.
        mappe(context).listFiles()?.forEach { fil ->
            if (fil.lastModified() < grense && fil.delete()) slettet += fil.name
        }
        return slettet
    }

    fun totalStorrelseBytes(context: Context): Long =
        mappe(context).listFiles()?.sumOf { it.length() } ?: 0L
}
