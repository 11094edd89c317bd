package no.quavovia.snorkelogg.audio

import android.content.Intent

/**
 * Avgjer om ei skjerm-hending skal utløyse morgonhandlinga: skjermen må ha vore av
 * minst terskelMin minutt (minst 1) medan lyttinga køyrer.
 */
class Morgenregel(
    private val paa: Boolean,
    private val overLaas: Boolean,
    private val terskelMin: Int,
    private val kjorer: () -> Boolean,
) {
    // Når skjermen sist vart slått av.
    private var skjermAvFra: Long? = null

    /**
     * Mottek ei intent-handling. Returnerer true når morgonhandlinga skal utløysast.
     */
    fun haandter(handling: String, naa: Long): Boolean = if (!paa) false else when (handling) {
        Intent.ACTION_SCREEN_OFF -> {
            // A later SCREEN_OFF overwrites this, so the time counts from the most recent
            // screen-off.
            skjermAvFra = naa
            false
        }
        Intent.ACTION_USER_PRESENT, Intent.ACTION_SCREEN_ON -> {
            // SCREEN_ON tel berre når overLaas er på.
            if (handling == Intent.ACTION_SCREEN_ON && !overLaas || !kjorer()) false else {
                val slokketAv = skjermAvFra
                // 30 minutes gives 1 800 000 ms.
                if (slokketAv == null || naa - slokketAv < terskelMin.coerceAtLeast(1) * 60_000L) false else {
                    // Cleared so one screen-off period triggers the morning action only once.
                    skjermAvFra = null
                    true
                }
            }
        }
        else -> false
    }
}
