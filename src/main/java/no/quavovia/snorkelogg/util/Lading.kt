/*
 * Reports whether the phone is on external power, using the sticky battery broadcast.
 */
package no.quavovia.snorkelogg.util

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager

/** Ladestatus for telefonen. */
object Lading {

    /**
     * Om telefonen er koblet til strøm, lest fra batteriets siste (klebrige) kringkasting.
     * Uten en slik kringkasting regnes den som ikke i lader.
     */
    fun erILader(context: Context): Boolean {
        val batteri = context.registerReceiver(null, IntentFilter(Intent.ACTION_BATTERY_CHANGED)) ?: return false
        // EXTRA_PLUGGED is 0 on battery and nonzero for any power source, and a missing extra
        // defaults to 0.
        return batteri.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) != 0
    }
}
