package no.quavovia.snorkelogg.audio

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import no.quavovia.snorkelogg.util.Sovestilling

/**
 * Leser akselerometeret og klassifiserer telefonens stilling.
 */
class Stillingsmaaler(context: Context) : SensorEventListener {

    /**
     * Null when the service is unavailable. In that case start and stopp do nothing and finnes is
     * false.
     */
    private val manager = context.getSystemService(Context.SENSOR_SERVICE) as? SensorManager
    private val sensor = manager?.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)
    /**
     * Each reading moves the estimate 8 % of the way. A step change is about 63 % followed after
     * 12 readings.
     */
    private val vekt = 0.08f

    @Volatile private var gx = 0f
    @Volatile private var gy = 0f
    @Volatile private var gz = 0f
    /**
     * Written on the sensor callback thread and read by callers of stilling.
     */
    @Volatile private var harMaling = false

    val finnes: Boolean get() = sensor != null

    fun start() {
        sensor?.let { manager?.registerListener(this, it, SensorManager.SENSOR_DELAY_NORMAL) }
    }

    fun stopp() {
        manager?.unregisterListener(this)
        // Cleared so that a later start seeds from its first reading instead of stale values.
        harMaling = false
    }

    /** Gjeldende stilling, eller -1 hvis vi ikke har noen maaling enda. */
    val stilling: Int
        get() = if (harMaling) Sovestilling.fraTyngde(gx, gy, gz) else Sovestilling.Kode.UKJENT

    override fun onSensorChanged(event: SensorEvent) {
        if (event.sensor.type != Sensor.TYPE_ACCELEROMETER) return
        if (!harMaling) {
            // Start med det forste utslaget, slik at vi ikke staar med null-stilling.
            gx = event.values[0]; gy = event.values[1]; gz = event.values[2]
            harMaling = true
            return
        }
        // Lavpass-glatting, slik at vi foelger tyngden og ikke raske bevegelser.
        gx += vekt * (event.values[0] - gx)
        gy += vekt * (event.values[1] - gy)
        gz += vekt * (event.values[2] - gz)
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) = Unit
}
