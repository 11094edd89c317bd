/*
 * Defines the app's Material 3 themes: a dark, a light and a colourful scheme, each paired with a
 * four-colour level palette (Nivaapalett) and a vertical background gradient. SnorkeloggTheme
 * resolves the chosen Tema to one of these three sets, publishes the palette, the gradient and a
 * dark flag through static composition locals, and wraps content in MaterialTheme with the shared
 * typography. The top-level composable getters read those locals, so they return the active
 * theme's values only inside SnorkeloggTheme and fall back to the locals' defaults elsewhere.
 * Systemlinjer separately sets light or dark system-bar icons on the hosting Activity.
 */
package no.quavovia.snorkelogg.ui.theme

import android.app.Activity
import android.content.ContextWrapper
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Typography
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.ReadOnlyComposable
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import androidx.core.view.WindowCompat

/* Natt: mørk, dyp blå med varm aksent. */

val Natt = Color(0xFF080C18)
val NattDyp = Color(0xFF05080F)
val Flate = Color(0xFF131A30)
val FlateHoy = Color(0xFF1D2643)
val FlateTopp = Color(0xFF243055)
val Kant = Color(0xFF283557)
val Primaer = Color(0xFF8AB4FF)
val PrimaerDyp = Color(0xFF3C63C4)
val aksent = Color(0xFFFFC65C)
val TekstSterk = Color(0xFFEDF2FF)
val TekstDempet = Color(0xFF9EAACC)
/**
 * Reads onSurfaceVariant from whichever MaterialTheme encloses the caller, so the colour follows
 * the active scheme rather than being fixed.
 */
val tekstSvak: Color @Composable get() = MaterialTheme.colorScheme.onSurfaceVariant

/**
 * Public, unlike the light and colourful palettes, because it is also the LocalNivaaer default,
 * the dark scheme's error colour and a swatch in temaProver.
 */
val nivaaerMork = Nivaapalett(Color(0xFF3BB273), Color(0xFFF5C451), Color(0xFFF0883C), Color(0xFFE5484D))
private val NivaaerLys = Nivaapalett(Color(0xFF0C7548), Color(0xFF825F00), Color(0xFFA54C11), Color(0xFFBE2930))
private val NivaaerFargerik = Nivaapalett(Color(0xFF00735C), Color(0xFF895E00), Color(0xFFAC4507), Color(0xFFBF1850))

/**
 * These defaults apply only when no SnorkeloggTheme is above the reader: the dark level palette, a
 * dark flag of true and a flat gradient in Natt. Being static locals, a new provided value
 * recomposes the whole provided subtree instead of tracking individual readers.
 */
private val LocalNivaaer = staticCompositionLocalOf { nivaaerMork }
private val LocalMorkDrakt = staticCompositionLocalOf { true }
private val LocalBakgrunn = staticCompositionLocalOf {
    Brush.verticalGradient(listOf(Natt, Natt))
}

/** Vertikal bakgrunnsgradient for mørkt tema. */
private val NattBakgrunn = Brush.verticalGradient(
    listOf(Color(0xFF0C1224), Natt, NattDyp),
)
private val LysBakgrunn = Brush.verticalGradient(
    listOf(Color(0xFFFBFCFF), Color(0xFFF3F6FD), Color(0xFFEBF0FB)),
)
private val FargerikBakgrunn = Brush.verticalGradient(
    listOf(Color(0xFFFFF3EA), Color(0xFFF6EDFF), Color(0xFFE7F3FF)),
)

/**
 * Each level colour is read through nivaaer, so it comes from the palette provided for the active
 * theme.
 */
val nivaaStille: Color @Composable get() = nivaaer.stille
val NivaaLett: Color @Composable get() = nivaaer.lett
val NivaaHoy: Color @Composable get() = nivaaer.hoy
val nivaaEpisk: Color @Composable get() = nivaaer.episk
val nivaaer: Nivaapalett
    @Composable @ReadOnlyComposable get() = LocalNivaaer.current

/**
 * Delegates to the active palette's forNivaa, so the same level can give a different colour in
 * each theme.
 */
@Composable
fun nivaaFarge(nivaa: Int): Color = nivaaer.forNivaa(nivaa)

@Composable
fun scoreFarge(score: Double): Color = nivaaer.forScore(score)

/**
 * Its error colour reuses the dark level palette's episk colour, so errors match the highest
 * level. The light and colourful schemes follow the same pattern with their own palettes.
 */
private val morkPalett = darkColorScheme(
    primary = Primaer,
    onPrimary = Color(0xFF06122B),
    primaryContainer = PrimaerDyp,
    onPrimaryContainer = TekstSterk,
    inversePrimary = PrimaerDyp,
    secondary = aksent,
    onSecondary = Color(0xFF2A1F00),
    secondaryContainer = FlateTopp,
    onSecondaryContainer = aksent,
    tertiary = Color(0xFF7FD8C0),
    onTertiary = Color(0xFF00291F),
    background = Natt,
    onBackground = TekstSterk,
    surface = Flate,
    onSurface = TekstSterk,
    surfaceVariant = FlateHoy,
    onSurfaceVariant = TekstDempet,
    error = nivaaerMork.episk,
    onError = Color(0xFF2B0709),
    errorContainer = Color(0xFF4A1216),
    outline = Kant,
    outlineVariant = Color(0xFF1E2946),
    scrim = Color(0xCC03060D),
    surfaceContainer = Flate,
    surfaceContainerHigh = FlateHoy,
    surfaceContainerHighest = FlateTopp,
)

private val lysPalett = lightColorScheme(
    primary = Color(0xFF2E5BD0),
    onPrimary = Color.White,
    primaryContainer = Color(0xFFDCE6FF),
    onPrimaryContainer = Color(0xFF0B2456),
    inversePrimary = Color(0xFF8AB4FF),
    secondary = Color(0xFFB5730A),
    onSecondary = Color.White,
    secondaryContainer = Color(0xFFFFE8C4),
    onSecondaryContainer = Color(0xFF4A2E00),
    tertiary = Color(0xFF12796B),
    onTertiary = Color.White,
    background = Color(0xFFF4F7FD),
    onBackground = Color(0xFF131A2B),
    surface = Color.White,
    onSurface = Color(0xFF131A2B),
    surfaceVariant = Color(0xFFEDF1FA),
    onSurfaceVariant = Color(0xFF56637E),
    error = NivaaerLys.episk,
    onError = Color.White,
    errorContainer = Color(0xFFFFDDDC),
    outline = Color(0xFFA9B6D0),
    outlineVariant = Color(0xFFD8E0EF),
    scrim = Color(0x99101A2E),
    surfaceContainer = Color.White,
    surfaceContainerHigh = Color(0xFFEDF1FA),
    surfaceContainerHighest = Color(0xFFE3EAF7),
)

/**
 * Built with lightColorScheme, so any role not listed here takes the library's light defaults.
 */
private val fargerikPalett = lightColorScheme(
    primary = Color(0xFF6D3BEF),
    onPrimary = Color.White,
    primaryContainer = Color(0xFFE9DDFF),
    onPrimaryContainer = Color(0xFF2A0E66),
    inversePrimary = Color(0xFFC9B4FF),
    secondary = Color(0xFFE0245E),
    onSecondary = Color.White,
    secondaryContainer = Color(0xFFFFDCE6),
    onSecondaryContainer = Color(0xFF61002A),
    tertiary = Color(0xFF0E8F88),
    onTertiary = Color.White,
    background = Color(0xFFF7F1FD),
    onBackground = Color(0xFF1C1330),
    surface = Color.White,
    onSurface = Color(0xFF1C1330),
    surfaceVariant = Color(0xFFF3ECFE),
    onSurfaceVariant = Color(0xFF62557F),
    error = NivaaerFargerik.episk,
    onError = Color.White,
    errorContainer = Color(0xFFFFDCE6),
    outline = Color(0xFFB9A8DC),
    outlineVariant = Color(0xFFE4D9F6),
    scrim = Color(0x991A0F33),
    surfaceContainer = Color.White,
    surfaceContainerHigh = Color(0xFFF3ECFE),
    surfaceContainerHighest = Color(0xFFEADFFB),
)

/**
 * One Typography is shared by all three schemes. Only the sizes, weights, line heights and letter
 * spacing listed here differ from Material defaults.
 */
private val typografi = Typography(
    displayMedium = TextStyle(fontWeight = FontWeight.Bold, fontSize = 52.sp, letterSpacing = (-1).sp),
    displaySmall = TextStyle(fontWeight = FontWeight.Bold, fontSize = 40.sp, letterSpacing = (-0.5).sp),
    headlineMedium = TextStyle(fontWeight = FontWeight.SemiBold, fontSize = 27.sp, letterSpacing = (-0.3).sp),
    headlineSmall = TextStyle(fontWeight = FontWeight.SemiBold, fontSize = 22.sp),
    titleLarge = TextStyle(fontWeight = FontWeight.SemiBold, fontSize = 20.sp),
    titleMedium = TextStyle(fontWeight = FontWeight.SemiBold, fontSize = 16.sp),
    titleSmall = TextStyle(fontWeight = FontWeight.SemiBold, fontSize = 14.sp),
    bodyLarge = TextStyle(fontSize = 16.sp, lineHeight = 23.sp),
    bodyMedium = TextStyle(fontSize = 14.sp, lineHeight = 20.sp),
    bodySmall = TextStyle(fontSize = 12.5.sp, lineHeight = 18.sp),
    labelLarge = TextStyle(fontWeight = FontWeight.Medium, fontSize = 14.sp),
    labelMedium = TextStyle(fontWeight = FontWeight.Medium, fontSize = 12.sp),
    labelSmall = TextStyle(fontWeight = FontWeight.Medium, fontSize = 11.sp, letterSpacing = 0.2.sp),
)

/** Fire fargeprøver som representerer temaet. */
fun temaProver(tema: Tema): List<Color> = when (tema) {
    // Returns the swatches in a fixed order: background, surface, primary, then an accent. The
    // same colours back the theme's own scheme, so a preview matches the applied theme.
    Tema.MORK -> listOf(Natt, Flate, Primaer, nivaaerMork.hoy)
    Tema.LYS -> listOf(Color(0xFFF4F7FD), Color.White, Color(0xFF2E5BD0), NivaaerLys.hoy)
    Tema.FARGERIK -> listOf(Color(0xFFF7F1FD), Color.White, Color(0xFF6D3BEF), Color(0xFFE0245E))
    // SYSTEM gets no scheme of its own, so its swatches mix the dark and light themes' background
    // and primary colours.
    Tema.SYSTEM -> listOf(Natt, Color.White, Primaer, Color(0xFF2E5BD0))
}

@Composable
fun Systemlinjer(nattModus: Boolean) {
    val visning = LocalView.current
    // Edit mode has no real Activity window, so nothing is applied there.
    if (visning.isInEditMode) return
    // SideEffect runs after every successful composition, so the bar icons follow each new value
    // of nattModus.
    SideEffect {
        // Finn aktiviteten bak eventuelle ContextWrapper-lag.
        var kontekst = visning.context
        // Walks the chain of base contexts until it reaches an Activity or a context that is not a
        // wrapper.
        while (kontekst is ContextWrapper && kontekst !is Activity) {
            kontekst = kontekst.baseContext
        }
        // If no Activity is found, for example when the view is hosted outside one, the bars are
        // left untouched.
        val aktivitet = kontekst as? Activity ?: return@SideEffect
        val kontroller = WindowCompat.getInsetsController(aktivitet.window, visning)
        // A light appearance means dark icons. With nattModus false, the icons turn dark so they
        // stay readable on a light bar background.
        kontroller.isAppearanceLightStatusBars = !nattModus
        kontroller.isAppearanceLightNavigationBars = !nattModus
    }
}

/** Om gjeldende tema er mørkt. */
val erMorkDrakt: Boolean
    /**
     * True only when the resolved theme is MORK. The colourful theme counts as not dark.
     */
    @Composable @ReadOnlyComposable get() = LocalMorkDrakt.current

/** Bakgrunnsgradient for gjeldende tema. */
val appBakgrunn: Brush
    @Composable @ReadOnlyComposable get() = LocalBakgrunn.current

@Composable
fun SnorkeloggTheme(
    tema: Tema = Tema.SYSTEM,
    content: @Composable () -> Unit,
) {
    // SYSTEM resolves only to MORK or LYS, following the device setting. FARGERIK is reached only
    // by choosing it explicitly.
    val effektivtTema = if (tema == Tema.SYSTEM) {
        if (isSystemInDarkTheme()) Tema.MORK else Tema.LYS
    } else {
        tema
    }
    // The else branch covers MORK, the only value left after resolution. For example, SYSTEM on a
    // device in dark mode becomes MORK and selects morkPalett, nivaaerMork and NattBakgrunn, with
    // erMorkDrakt true.
    val colorScheme = when (effektivtTema) {
        Tema.LYS -> lysPalett
        Tema.FARGERIK -> fargerikPalett
        else -> morkPalett
    }
    val nivaapalett = when (effektivtTema) {
        Tema.LYS -> NivaaerLys
        Tema.FARGERIK -> NivaaerFargerik
        else -> nivaaerMork
    }
    val bakgrunn = when (effektivtTema) {
        Tema.LYS -> LysBakgrunn
        Tema.FARGERIK -> FargerikBakgrunn
        else -> NattBakgrunn
    }

    // The locals are provided outside MaterialTheme so that content inside it reads the same
    // palette, gradient and dark flag as the scheme it was given.
    CompositionLocalProvider(
        LocalNivaaer provides nivaapalett,
        LocalBakgrunn provides bakgrunn,
        LocalMorkDrakt provides (effektivtTema == Tema.MORK),
    ) {
        MaterialTheme(colorScheme = colorScheme, typography = typografi, content = content)
    }
}
