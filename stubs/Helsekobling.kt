package no.quavovia.snorkelogg.stubs

import android.app.Application
import android.content.Context
import android.health.connect.HealthConnectException
import android.health.connect.HealthConnectManager
import android.health.connect.ReadRecordsRequest
import android.health.connect.ReadRecordsRequestUsingFilters
import android.health.connect.ReadRecordsResponse
import android.health.connect.TimeInstantRangeFilter
import android.health.connect.aidl.IHealthConnectService
import android.health.connect.datatypes.InstantRecord
import android.health.connect.datatypes.IntervalRecord
import android.os.OutcomeReceiver
import android.os.Process
import androidx.health.connect.client.impl.platform.records.toPlatformRecord
import androidx.health.connect.client.records.Record
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowContextImpl
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter
import java.util.concurrent.Executor

/**
 * Stand-in for Health Connect and the watch behind it, which this machine lacks. On SDK 34+ the
 * client library (androidx.health.connect:connect-client) talks to the platform's
 * [HealthConnectManager]; this Robolectric shadow of it lets sync/Klokkedata.kt run unchanged.
 * Register it with `@Config(shadows = [Helsekobling::class])`, then call [kobleTil]:
 *
 * - the app context's "healthconnect" system service exists (SDK_AVAILABLE) or not (SDK_UNAVAILABLE,
 *   as without the stand-in), as asked; it lives as long as the test's Application;
 * - the health read permissions given are granted in the package manager, where the client looks
 *   them up; the others stay refused;
 * - readRecords answers the given records (connect-client's own types: SleepSessionRecord,
 *   OxygenSaturationRecord, HeartRateRecord, …) of the asked type that touch the asked time range.
 */
@Implements(value = HealthConnectManager::class, minSdk = 34)
class Helsekobling {

    @Implementation
    fun <T : android.health.connect.datatypes.Record> readRecords(
        request: ReadRecordsRequest<T>,
        executor: Executor,
        callback: OutcomeReceiver<ReadRecordsResponse<T>, HealthConnectException>,
    ) {
        // Only filter requests with an instant time range are served; a request by record IDs or
        // with a local-time range fails this cast, where the platform manager accepts both.
        // Data-origin filters, page size and sort order are ignored. The page token -1 always says
        // there is no next page, where the platform pages large results.
        val tidsrom = (request as ReadRecordsRequestUsingFilters<T>).timeRangeFilter as TimeInstantRangeFilter
        val svar = poster.map { it.toPlatformRecord() }
            .filterIsInstance(request.recordType)
            .filter {
                when (it) {
                    is IntervalRecord -> it.endTime > tidsrom.startTime && it.startTime < tidsrom.endTime
                    is InstantRecord -> it.time >= tidsrom.startTime && it.time < tidsrom.endTime
                    else -> false
                }
            }
        executor.execute { callback.onResult(ReadRecordsResponse(svar, -1)) }
    }

    companion object {
        private const val TJENESTE = "healthconnect"
        private val poster = ArrayList<Record>()

        /** Connects the app to Health Connect: available or not, with [tillatelser] granted and [klokka]'s records. */
        fun kobleTil(
            context: Context,
            tilgjengelig: Boolean = true,
            tillatelser: Collection<String> = emptyList(),
            klokka: List<Record> = emptyList(),
        ) {
            val app = Shadow.extract<ShadowContextImpl>((context.applicationContext as Application).baseContext)
            if (tilgjengelig) {
                app.setSystemService(TJENESTE, ReflectionHelpers.callConstructor(HealthConnectManager::class.java,
                    ClassParameter.from(Context::class.java, context.applicationContext),
                    ClassParameter.from(IHealthConnectService::class.java, IHealthConnectService.Default())))
            } else app.removeSystemService(TJENESTE)
            val pm = context.packageManager
            for (t in tillatelser) pm.grantRuntimePermission(context.packageName, t, Process.myUserHandle())
            poster.clear()
            poster += klokka
        }
    }
}
