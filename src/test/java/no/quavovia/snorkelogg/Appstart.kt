package no.quavovia.snorkelogg

import android.Manifest
import android.app.Application
import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.LifecycleRegistry
import androidx.navigation.NavController
import androidx.startup.InitializationProvider
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import kotlinx.coroutines.runBlocking
import no.quavovia.snorkelogg.data.EgenImport
import no.quavovia.snorkelogg.data.Prefs
import no.quavovia.snorkelogg.data.Repository
import no.quavovia.snorkelogg.data.SnorelabImport
import no.quavovia.snorkelogg.stubs.Helsekobling
import no.quavovia.snorkelogg.stubs.Mikrofon
import no.quavovia.snorkelogg.stubs.Synktjener
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The app's start in Robolectric, its host here (see README): MainActivity as the launcher starts it,
 * then the texts on the screen are printed and a PNG of it is saved. Not a test of its own (no *Test
 * name, so `mvn test` leaves it out); run it with `mvn -q test -Dtest=Appstart` and these options:
 * -Dstart.data=FILE  seed the database from a SnoreLab or the app's own CSV export, through the app's import
 * -Dstart.godta=true accept the welcome and terms first, as the welcome screen's button does
 * -Dstart.rute=ROUTE open a route of AppNav's NavHost (e.g. innstillinger, innst-opptak, natt/1)
 * -Dstart.trykk=A|B  tap the controls with these texts, one after another
 * -Dstart.lyd=FILE   the microphone hears this WAV file (16-bit mono PCM, 16 kHz), e.g. to record a night
 * -Dstart.bilde=FILE where the PNG goes (target/skjerm.png)
 */
@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = [Helsekobling::class])
class Appstart {
    private val forberedelse = object : ExternalResource() {
        override fun before() {
            val app = ApplicationProvider.getApplicationContext<Application>()
            // The host starts no content provider from the manifest: this one starts WorkManager.
            Robolectric.setupContentProvider(InitializationProvider::class.java)
            shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.POST_NOTIFICATIONS)
            Synktjener.start()
            System.getProperty("start.lyd")?.let { Mikrofon.koble(); Mikrofon.giWav(File(it)) }
            System.getProperty("start.data")?.let { fil ->
                val repo = Repository(app)
                val tekst = File(fil).readText()
                runBlocking {
                    val analyse = EgenImport.analyser(tekst, repo.registrerteStarter())
                        ?: SnorelabImport.analyser(tekst, repo.registrerteDatoer())
                    println("importert: ${repo.importerSnorelab(analyse)} netter")
                }
            }
            if (System.getProperty("start.godta") == "true") Prefs(app).vilkaarGodtatt = 3
        }
    }
    private val compose = createAndroidComposeRule<MainActivity>()
    @get:Rule val regler: RuleChain = RuleChain.outerRule(forberedelse).around(compose)

    @Test fun start() {
        compose.waitForIdle()
        System.getProperty("start.rute")?.let { rute ->
            compose.runOnUiThread { navKontroller().navigate(rute) }
            compose.waitForIdle()
        }
        System.getProperty("start.trykk")?.split('|')?.filter { it.isNotBlank() }?.forEach { tekst ->
            compose.onAllNodesWithText(tekst, useUnmergedTree = true).onFirst().performClick()
            compose.waitForIdle()
        }
        println("--- skjermen ---")
        skriv(compose.onRoot(useUnmergedTree = true).fetchSemanticsNode())
        val rot = compose.activity.window.decorView
        val bilde = Bitmap.createBitmap(rot.width, rot.height, Bitmap.Config.ARGB_8888)
        rot.draw(Canvas(bilde))
        val fil = File(System.getProperty("start.bilde") ?: "target/skjerm.png").apply { parentFile?.mkdirs() }
        fil.outputStream().use { bilde.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("--- bilde: ${fil.absolutePath} (${bilde.width}x${bilde.height}) ---")
    }

    private fun skriv(node: SemanticsNode) {
        node.config.getOrNull(SemanticsProperties.Text)?.forEach { println(it.text) }
        node.config.getOrNull(SemanticsProperties.ContentDescription)?.forEach { println("[$it]") }
        node.children.forEach { skriv(it) }
    }

    /** AppNav keeps its NavController to itself; it is found among the observers of the activity's lifecycle. */
    private fun navKontroller(): NavController {
        val felt = LifecycleRegistry::class.java.getDeclaredField("observerMap").apply { isAccessible = true }
        val observatorer = felt.get(compose.activity.lifecycle) as Iterable<*>
        return observatorer.firstNotNullOf { par ->
            val obs = (par as Map.Entry<*, *>).key!!
            obs.javaClass.declaredFields.firstNotNullOfOrNull { f -> f.isAccessible = true; f.get(obs) as? NavController }
        }
    }
}
