/*
 * Before each test's Application.onCreate runs, clears the view-model factory and database
 * singletons and the recording state through reflection, then builds and attaches every content
 * provider the package declares.
 */
package no.quavovia.snorkelogg.stubs

import android.app.Application
import android.content.ContentProvider
import android.content.pm.PackageManager
import androidx.lifecycle.ViewModelProvider
import no.quavovia.snorkelogg.audio.OpptaksStatus
import no.quavovia.snorkelogg.data.SnorkeDatabase
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowApplication

/**
 * Stand-in for the part of Android's app start that Robolectric leaves out: each start is a fresh
 * process, so no singleton still holds an earlier test's Application (the view-model factory, the
 * database, the live recording state), and before Application.onCreate Android creates the content
 * providers the manifest declares (androidx.startup's InitializationProvider, which starts WorkManager,
 * and the FileProvider). Registered for every test and the start in src/test/resources/robolectric.properties.
 */
@Implements(Application::class)
class Leverandorer : ShadowApplication() {
    @Implementation
    protected fun onCreate() {
        val app = org.robolectric.RuntimeEnvironment.getApplication()
        ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("_instance").apply { isAccessible = true }.set(null, null)
        SnorkeDatabase::class.java.getDeclaredField("instans").apply { isAccessible = true }.set(null, null)
        OpptaksStatus.nullstill()
        app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PROVIDERS or PackageManager.GET_META_DATA)
            .providers?.forEach { info ->
                (Class.forName(info.name).getDeclaredConstructor().newInstance() as ContentProvider).attachInfo(app, info)
            }
    }
}
