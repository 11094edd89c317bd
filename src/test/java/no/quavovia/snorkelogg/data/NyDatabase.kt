/*
 * Closes the shared SnorkeDatabase and clears its cached instance by reflection, so the next hent
 * opens a fresh database in the current test's app folder.
 */
package no.quavovia.snorkelogg.data

import android.content.Context

/**
 * SnorkeDatabase.hent holder én instans for hele JVM-en, mens Robolectric gir hver test en ny
 * app-mappe: lukk og glem instansen etter hver test, så neste test åpner en tom database.
 */
fun glemDatabase(ctx: Context) {
    // Åpningen gjøres ferdig først: close() midt i en annen tråds åpning vil ha låsen åpningen holder.
    SnorkeDatabase.hent(ctx).apply { openHelper.writableDatabase }.close()
    SnorkeDatabase::class.java.getDeclaredField("instans").apply { isAccessible = true }.set(null, null)
}
