package no.quavovia.snorkelogg

import android.app.Activity
import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.os.Looper
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextReplacement
import androidx.core.content.IntentCompat
import androidx.lifecycle.LifecycleRegistry
import androidx.navigation.NavController
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import kotlinx.coroutines.runBlocking
import no.quavovia.snorkelogg.audio.Fase
import no.quavovia.snorkelogg.audio.OpptaksStatus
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
import org.robolectric.android.controller.ServiceController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.time.Duration
import kotlin.math.abs

/**
 * The app's start in Robolectric, its host here (see README): MainActivity as the launcher starts it,
 * then the texts on the screen are printed and a PNG of it is saved. Not a test of its own (no *Test
 * name, so `mvn test` leaves it out); run it with `mvn -q test -Dtest=Appstart` and these options:
 * -Dstart.data=FILE  seed the database from a SnoreLab or the app's own CSV export, straight through the repository
 * -Dstart.godta=true accept the welcome and terms first, as the welcome screen's button does
 * -Dstart.rute=ROUTE open a route of AppNav's NavHost (e.g. innstillinger, innst-opptak, natt/1)
 * -Dstart.trykk=A|B  steps in turn: tap the control with this text or content description (scrolled to first; a
 *                    switch's or checkbox's label taps its switch), or `Label=text` types into that text field
 * -Dstart.lyd=FILE   the microphone hears this WAV file (16-bit mono PCM, 16 kHz); after a recording starts, the
 *                    run waits until all of it is heard
 * -Dstart.fil=FILE   the document picker answers with this file (import)
 * -Dstart.bilde=FILE where the PNG goes (target/skjerm.png)
 * As Android and the user do: the manifest's permissions are granted, each service intent reaches its service, and
 * before each step and the print the run waits for the app's pending work. What the app hands to other apps
 * and the notifications it posts are printed as they come; the print covers every window (dialogs, sheets).
 */
@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = [Helsekobling::class])
class Appstart {
    private val app get() = ApplicationProvider.getApplicationContext<Application>()
    private val forberedelse = object : ExternalResource() {
        override fun before() {
            val tilganger = app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PERMISSIONS).requestedPermissions
            shadowOf(app).grantPermissions(*tilganger.orEmpty())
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
    private val tjenester = mutableMapOf<String, ServiceController<out Service>>()
    private var startId = 0
    private val varsler = mutableSetOf<String>()

    @Test fun start() {
        ventRolig()
        System.getProperty("start.rute")?.let { rute ->
            compose.runOnUiThread { navKontroller().navigate(rute) }
            ventRolig()
        }
        System.getProperty("start.trykk")?.split('|')?.filter { it.isNotBlank() }?.forEach { steg ->
            println("--- $steg ---")
            val (etikett, tekst) = steg.split('=', limit = 2).let { it[0] to it.getOrNull(1) }
            if (tekst != null) fyllInn(etikett, tekst) else trykk(etikett)
            ventRolig()
        }
        println("--- skjermen ---")
        compose.onAllNodes(isRoot(), useUnmergedTree = true).fetchSemanticsNodes().forEachIndexed { i, rot ->
            if (i > 0) println("--- vindu ${i + 1} ---")
            skriv(rot)
        }
        val rot = compose.activity.window.decorView
        val bilde = Bitmap.createBitmap(rot.width, rot.height, Bitmap.Config.ARGB_8888)
        rot.draw(Canvas(bilde))
        val fil = File(System.getProperty("start.bilde") ?: "target/skjerm.png").apply { parentFile?.mkdirs() }
        fil.outputStream().use { bilde.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("--- bilde: ${fil.absolutePath} (${bilde.width}x${bilde.height}) ---")
    }

    private fun skriv(node: SemanticsNode) {
        node.config.getOrNull(SemanticsProperties.Text)?.forEach { println(it.text) }
        node.config.getOrNull(SemanticsProperties.EditableText)?.let { println("[felt: $it]") }
        node.config.getOrNull(SemanticsProperties.ToggleableState)?.let { println("[$it]") }
        node.config.getOrNull(SemanticsProperties.ContentDescription)?.forEach { println("[$it]") }
        node.children.forEach { skriv(it) }
    }

    private fun medId(id: Int) = SemanticsMatcher("id $id") { it.id == id }

    private fun rot(node: SemanticsNode): SemanticsNode = node.parent?.let { rot(it) } ?: node

    /**
     * The node [m] finds, scrolled into view; lists are scrolled to it first. In the window on top (the newest
     * root: a dialog or sheet) before those below, a node that takes a click before one that does not.
     */
    private fun finn(m: SemanticsMatcher): SemanticsNode {
        fun alle() = compose.onAllNodes(m).fetchSemanticsNodes()
        if (alle().isEmpty()) compose.onAllNodes(hasScrollToNodeAction()).fetchSemanticsNodes().forEach { liste ->
            runCatching { compose.onNode(medId(liste.id)).performScrollToNode(m) }
        }
        val node = alle().sortedWith(compareBy({ -rot(it).id }, { SemanticsActions.OnClick !in it.config })).firstOrNull()
            ?: error("nothing on the screen: ${m.description}")
        return compose.onNode(medId(node.id)).apply { runCatching { performScrollTo() } }.fetchSemanticsNode()
    }

    /** Taps the control with [tekst]; a label that takes no click taps the switch or checkbox on its row. */
    private fun trykk(tekst: String) {
        val node = finn(hasText(tekst) or hasContentDescription(tekst))
        val y = node.boundsInRoot.center.y
        val kontroll = if (SemanticsActions.OnClick in node.config) node else
            compose.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.ToggleableState)).fetchSemanticsNodes()
                .filter { rot(it).id == rot(node).id && abs(it.boundsInRoot.center.y - y) < it.boundsInRoot.height + node.boundsInRoot.height }
                .minByOrNull { abs(it.boundsInRoot.center.y - y) } ?: node
        compose.onNode(medId(kontroll.id)).performClick()
    }

    /** Types [tekst] into the text field labelled (or with the placeholder) [etikett], in place of what it held. */
    private fun fyllInn(etikett: String, tekst: String) =
        compose.onNode(medId(finn(hasSetTextAction() and (hasText(etikett) or hasContentDescription(etikett))).id))
            .performTextReplacement(tekst)

    /**
     * Waits (at most 5 s) until the app's pending work is done: the main looper (its clock keeping pace), the
     * database's executors, the coroutine workers and the service idle three times in a row; [svar] meanwhile
     * does what Android does. With start.lyd, a recording that measures first hears all of the sound.
     */
    private fun ventRolig() {
        val slutt = System.currentTimeMillis() + 5_000
        var rolig = 0
        while (rolig < 3 && System.currentTimeMillis() < slutt) {
            compose.waitForIdle()
            svar()
            if (System.getProperty("start.lyd") != null && OpptaksStatus.tilstand.value.fase == Fase.MALER && !Mikrofon.tom) {
                Mikrofon.ventTilLest(120_000)
                rolig = 0
            }
            // A service that has not begun its recording, or has ended it without stopping yet, is still at work.
            val travel = tjenester.isNotEmpty() && !OpptaksStatus.tilstand.value.kjorer || Thread.getAllStackTraces().keys.any {
                it.state == Thread.State.RUNNABLE && (it.name.startsWith("arch_disk_io") || it.name.startsWith("DefaultDispatcher"))
            }
            rolig = if (travel) 0 else rolig + 1
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        }
    }

    /**
     * Android's part: each service intent goes to its service (destroyed once it stops itself), the document
     * picker answers with start.fil, and each intent to another app and each new notification is printed.
     */
    private fun svar() {
        while (true) {
            val intent = shadowOf(app).nextStartedService ?: break
            val klasse = Class.forName(intent.component!!.className).asSubclass(Service::class.java)
            tjenester.getOrPut(klasse.name) { Robolectric.buildService(klasse, intent).create() }.withIntent(intent).startCommand(0, ++startId)
        }
        tjenester.values.removeAll { t -> shadowOf(t.get()).isStoppedBySelf.also { if (it) t.destroy() } }
        val aktivitet = shadowOf(compose.activity)
        aktivitet.nextStartedActivityForResult?.let { f ->
            val fil = System.getProperty("start.fil")
            if (fil != null && f.intent.action == Intent.ACTION_OPEN_DOCUMENT) {
                aktivitet.receiveResult(f.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(File(fil).absoluteFile)))
            }
        }
        while (true) {
            val ytre = shadowOf(app).nextStartedActivity ?: break
            val i = IntentCompat.getParcelableExtra(ytre, Intent.EXTRA_INTENT, Intent::class.java) ?: ytre
            println("--- til en annen app: ${i.action} type=${i.type} data=${i.data} ---")
            i.getStringExtra(Intent.EXTRA_SUBJECT)?.let { println("emne: $it") }
            i.getCharSequenceExtra(Intent.EXTRA_TEXT)?.let { println(it) }
            (IntentCompat.getParcelableExtra(i, Intent.EXTRA_STREAM, Uri::class.java) ?: i.data?.takeIf { it.scheme == "content" })?.let { uri ->
                val inn = app.contentResolver.openInputStream(uri)!!
                // Robolectric's close of the provider's file needs java.io opened to it; the run ends soon anyway.
                val innhold = inn.readBytes().also { runCatching { inn.close() } }
                println(if (i.type?.startsWith("text/") == true) String(innhold) else "($uri: ${innhold.size} bytes)")
            }
        }
        shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.forEach { n ->
            val v = "${n.extras.getCharSequence(Notification.EXTRA_TITLE)}: ${n.extras.getCharSequence(Notification.EXTRA_TEXT)}"
            if (varsler.add(v)) println("--- varsel: $v ---")
        }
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
