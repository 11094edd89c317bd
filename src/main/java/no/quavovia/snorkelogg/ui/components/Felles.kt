/*
 * Shared Compose building blocks for the screens: spacing, text styles, cards, sections, rows,
 * stat tiles, badges, dots and the set of remedy symbols. Every card shape goes through the
 * private Flate, which gives the full-width rounded surfaceContainer surface and the optional
 * click. Kort, Listekort, Gruppekort, Seksjon and Utvidbar differ only in padding and header.
 * Spacing and corners come from Rom and Hjorne, and muted text uses tekstSvak. tiltaksikoner maps
 * symbol ids to icons; as a linked map it keeps declaration order, which ikonValg reuses as the
 * order of choices.
 */
package no.quavovia.snorkelogg.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.DirectionsRun
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material.icons.filled.Air
import androidx.compose.material.icons.filled.Bed
import androidx.compose.material.icons.filled.Bedtime
import androidx.compose.material.icons.filled.Coronavirus
import androidx.compose.material.icons.filled.ExpandLess
import androidx.compose.material.icons.filled.ExpandMore
import androidx.compose.material.icons.filled.Face
import androidx.compose.material.icons.filled.FitnessCenter
import androidx.compose.material.icons.filled.Hotel
import androidx.compose.material.icons.filled.Healing
import androidx.compose.material.icons.filled.LocalFlorist
import androidx.compose.material.icons.filled.Masks
import androidx.compose.material.icons.filled.Medication
import androidx.compose.material.icons.filled.Liquor
import androidx.compose.material.icons.filled.Psychology
import androidx.compose.material.icons.filled.Restaurant
import androidx.compose.material.icons.filled.Sanitizer
import androidx.compose.material.icons.filled.SentimentSatisfied
import androidx.compose.material.icons.filled.SmokingRooms
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.filled.Thermostat
import androidx.compose.material.icons.filled.LocalPharmacy
import androidx.compose.material.icons.filled.WaterDrop
import androidx.compose.material.icons.filled.Weekend
import androidx.compose.material.icons.filled.WineBar
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import no.quavovia.snorkelogg.ui.screens.Nattdel
import no.quavovia.snorkelogg.ui.theme.Hjorne
import no.quavovia.snorkelogg.ui.theme.Rom
import no.quavovia.snorkelogg.ui.theme.tekstSvak

/** Luft på [dp] i både høyde og bredde, så den virker i kolonner og rader. */
@Composable
fun Avstand(dp: Int) {
    // Because size sets both sides, the Spacer also gives a Row a minimum height of dp.
    Spacer(Modifier.size(dp.dp))
}

/** Dempet forklarende tekst. */
@Composable
fun Hjelpetekst(tekst: String = "", modifier: Modifier = Modifier) {
    Text(tekst, modifier = modifier, color = tekstSvak, style = MaterialTheme.typography.bodySmall)
}

/** Liten overskrift inne i et kort. */
@Composable
fun SeksjonTittel(tekst: String, modifier: Modifier = Modifier) {
    // The caller's modifier comes before the bottom padding, so a background or border set by the
    // caller also covers the Rom.s gap.
    Text(
        tekst,
        modifier = modifier.padding(bottom = Rom.s),
        color = MaterialTheme.colorScheme.onSurface,
        style = MaterialTheme.typography.titleSmall,
    )
}

/** Sidetittel øverst på en hovedskjerm, med valgfri undertekst. */
@Composable
fun Skjermtittel(tittel: String, undertekst: String? = null) {
    Column(Modifier.fillMaxWidth().padding(top = Rom.l, bottom = Rom.s)) {
        Text(tittel, color = MaterialTheme.colorScheme.onSurface, style = MaterialTheme.typography.headlineMedium)
        if (undertekst != null) {
            Text(undertekst, color = tekstSvak, style = MaterialTheme.typography.bodyMedium)
        }
    }
}

/** Flate med avrundede hjørner; klikkbar når [onClick] er satt. */
@Composable
private fun Flate(modifier: Modifier, onClick: (() -> Unit)?, innhold: @Composable () -> Unit) {
    // The same shape is used for clipping and for the Surface. Clipping comes before clickable, so
    // the touch ripple stays inside the rounded corners.
    val form = RoundedCornerShape(Hjorne.kort)
    Surface(
        modifier = modifier
            .fillMaxWidth()
            .clip(form)
            .then(if (onClick != null) Modifier.clickable(onClick = onClick) else Modifier),
        shape = form,
        color = MaterialTheme.colorScheme.surfaceContainer,
        content = innhold,
    )
}

/** Kort med luft rundt innholdet. */
@Composable
fun Kort(modifier: Modifier = Modifier, content: @Composable ColumnScope.() -> Unit) {
    // Passes null for onClick, so a Kort is never clickable; the padding is Rom.l on every side.
    Flate(modifier, null) { Column(Modifier.padding(Rom.l), content = content) }
}

/** Kort for rader i en liste; klikkbart når [onClick] er satt. */
@Composable
fun Listekort(modifier: Modifier = Modifier, onClick: (() -> Unit)? = null, content: @Composable ColumnScope.() -> Unit) {
    // Horizontal padding Rom.l but vertical padding Rom.m, unlike Kort's Rom.l on all sides.
    Flate(modifier, onClick) { Column(Modifier.padding(horizontal = Rom.l, vertical = Rom.m), content = content) }
}

/** Kort uten indre marg, for [NavRad]-er adskilt av [Skillelinje]. */
@Composable
fun Gruppekort(modifier: Modifier = Modifier, content: @Composable ColumnScope.() -> Unit) {
    // Has no padding, so the padding and click area of each NavRad reach the edges of the card.
    Flate(modifier, null) { Column(content = content) }
}

/** Tynn linje mellom rader i et [Gruppekort]. */
@Composable
fun Skillelinje() {
    // The line starts 56dp in from the start edge and runs to the end edge.
    HorizontalDivider(Modifier.padding(start = 56.dp), color = MaterialTheme.colorScheme.outlineVariant)
}

/**
 * Seksjonskort med tittel, valgfritt ikon, undertittel og statustekst, en valgfri [handling] i
 * tittelraden og innholdet under.
 */
@Composable
fun Seksjon(
    tittel: String = "",
    modifier: Modifier = Modifier,
    ikon: ImageVector? = null,
    undertittel: String? = null,
    statusTekst: String? = null,
    handling: (@Composable () -> Unit)? = null,
    onClick: (() -> Unit)? = null,
    trailing: (@Composable ColumnScope.() -> Unit)? = null,
    hjelp: String? = null,
    innhold: (@Composable ColumnScope.() -> Unit)? = null,
    content: @Composable ColumnScope.() -> Unit = {},
) {
    // When onClick is set, the whole section surface is the click target, including its content.
    Flate(modifier, onClick) {
        Column(Modifier.padding(Rom.l)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                if (ikon != null) {
                    Icon(ikon, contentDescription = null, tint = MaterialTheme.colorScheme.primary, modifier = Modifier.size(20.dp))
                    Spacer(Modifier.width(Rom.s))
                }
                // The title takes all leftover width, which pushes statusTekst and handling to the
                // end of the row; a long title wraps instead of pushing them out.
                Text(
                    tittel,
                    modifier = Modifier.weight(1f),
                    color = MaterialTheme.colorScheme.onSurface,
                    style = MaterialTheme.typography.titleMedium,
                )
                if (statusTekst != null) {
                    Text(statusTekst, color = MaterialTheme.colorScheme.primary, style = MaterialTheme.typography.labelMedium)
                }
                handling?.invoke()
            }
            if (undertittel != null) {
                Text(undertittel, color = tekstSvak, style = MaterialTheme.typography.bodySmall)
            }
            if (hjelp != null) Hjelpetekst(hjelp)
            // The Rom.m gap is always added, even when the section has no content.
            Spacer(Modifier.size(Rom.m))
            // innhold, content and trailing are stacked in that order in the same column; a caller
            // may fill any of them.
            innhold?.invoke(this)
            content()
            trailing?.invoke(this)
        }
    }
}

/**
 * Seksjon som kan foldes ut. Lukket viser den tittel, [sammendrag], [verdi] og til høyre
 * [sammendragHoyre]; innholdet vises når den er åpen.
 */
@Composable
fun Utvidbar(
    tittel: String,
    ikon: ImageVector? = null,
    sammendrag: String? = null,
    sammendragHoyre: String? = null,
    verdi: String? = null,
    content: @Composable ColumnScope.() -> Unit,
) {
    // rememberSaveable keeps each section's open state across recreation; every section starts
    // closed.
    var aapen by rememberSaveable { mutableStateOf(false) }
    // The whole card toggles the section, so a tap on opened content that is not itself clickable
    // closes it again.
    Flate(Modifier, { aapen = !aapen }) {
        Column(Modifier.padding(Rom.l)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                if (ikon != null) {
                    Icon(ikon, contentDescription = null, tint = MaterialTheme.colorScheme.primary, modifier = Modifier.size(20.dp))
                    Spacer(Modifier.width(Rom.s))
                }
                Column(Modifier.weight(1f)) {
                    Text(tittel, color = MaterialTheme.colorScheme.onSurface, style = MaterialTheme.typography.titleMedium)
                    if (sammendrag != null) Text(sammendrag, color = tekstSvak, style = MaterialTheme.typography.bodySmall)
                    if (verdi != null) Text(verdi, color = MaterialTheme.colorScheme.primary, style = MaterialTheme.typography.bodyMedium)
                }
                if (sammendragHoyre != null) Merkelapp(sammendragHoyre, MaterialTheme.colorScheme.primary)
                // The arrow shows the current state: ExpandLess when open, ExpandMore when closed.
                Icon(if (aapen) Icons.Filled.ExpandLess else Icons.Filled.ExpandMore, contentDescription = null, tint = tekstSvak)
            }
            // The content is composed only while open, so state it keeps with plain remember is
            // lost when the section closes.
            if (aapen) {
                Spacer(Modifier.size(Rom.m))
                content()
            }
        }
    }
}

/** Etikett til venstre og verdi til høyre. */
@Composable
fun NokkelVerdi(
    tekst: String = "",
    verdi: String,
) {
    // The label takes only the width left after the value, so a long label wraps and the value
    // stays whole at the end of the row.
    Row(Modifier.fillMaxWidth().padding(vertical = 3.dp), verticalAlignment = Alignment.CenterVertically) {
        Text(
            tekst,
            modifier = Modifier.weight(1f),
            color = tekstSvak,
            style = MaterialTheme.typography.bodyMedium,
        )
        Text(verdi, color = MaterialTheme.colorScheme.onSurface, style = MaterialTheme.typography.bodyMedium)
    }
}

/** Rutenett av statistikkfliser, to i bredden. */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun Statruter(flis: List<Flis>) {
    // With at most two items per row and weight 1f, each tile takes half of a row after the
    // spacing. With an odd count the last tile is alone in its row and fills it: three tiles give
    // two half-width tiles and one full-width tile.
    FlowRow(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(Rom.s),
        verticalArrangement = Arrangement.spacedBy(Rom.s),
        maxItemsInEachRow = 2,
    ) {
        flis.forEach { f ->
            Column(
                Modifier
                    .weight(1f)
                    .clip(RoundedCornerShape(Hjorne.flis))
                    .background(MaterialTheme.colorScheme.surfaceContainerHigh)
                    .padding(Rom.m),
            ) {
                Text(f.etikett, color = tekstSvak, style = MaterialTheme.typography.labelMedium)
                // A tile without its own farge uses onSurface for its value.
                Text(f.verdi, color = f.farge ?: MaterialTheme.colorScheme.onSurface, style = MaterialTheme.typography.titleLarge)
                if (f.undertekst != null) {
                    Text(f.undertekst, color = tekstSvak, style = MaterialTheme.typography.bodySmall)
                }
            }
        }
    }
}

/** Liten farget merkelapp. */
@Composable
fun Merkelapp(tekst: String = "", farge: Color = MaterialTheme.colorScheme.primary) {
    // The background is the same colour at 16% alpha, with the text in the full colour. Clipping
    // before background gives the rounded corners.
    Text(
        tekst,
        modifier = Modifier
            .clip(RoundedCornerShape(Hjorne.brikke))
            .background(farge.copy(alpha = 0.16f))
            .padding(horizontal = Rom.s, vertical = 2.dp),
        color = farge,
        style = MaterialTheme.typography.labelMedium,
    )
}

/**
 * Navigasjonsrad i et [Gruppekort]: ikon, tittel, undertekst, valgfri merketekst og pil.
 */
@Composable
fun NavRad(
    tittel: String,
    undertekst: String? = null,
    ikon: ImageVector,
    onClick: () -> Unit,
    ikonFarge: Color? = null,
    merkeTekst: String? = null,
) {
    // clickable comes before padding, so the padded area is also part of the touch target.
    Row(
        Modifier.fillMaxWidth().clickable(onClick = onClick).padding(horizontal = Rom.l, vertical = Rom.m),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Without ikonFarge the icon uses primary, the same as the section icons.
        Icon(ikon, contentDescription = null, tint = ikonFarge ?: MaterialTheme.colorScheme.primary, modifier = Modifier.size(24.dp))
        Spacer(Modifier.width(Rom.l))
        Column(Modifier.weight(1f)) {
            Text(tittel, color = MaterialTheme.colorScheme.onSurface, style = MaterialTheme.typography.bodyLarge)
            if (undertekst != null) Text(undertekst, color = tekstSvak, style = MaterialTheme.typography.bodySmall)
        }
        // The badge uses Merkelapp's default colour, primary.
        if (merkeTekst != null) Merkelapp(merkeTekst)
        Icon(Icons.AutoMirrored.Filled.KeyboardArrowRight, contentDescription = null, tint = tekstSvak)
    }
}

/** Rad til en del av natten, som åpner den delen. */
@Composable
fun Delerad(
    nattdel: Nattdel, undertekst: String, onClick: (Nattdel) -> Unit
) {
    // The title comes from the string resource of the night part, and the click passes that part
    // back, so one handler can serve all rows.
    NavRad(stringResource(nattdel.tittelRes), undertekst, nattdel.ikon, onClick = { onClick(nattdel) })
}

/** Rad med tittel, valgfritt merke til høyre og innhold under. */
@Composable
fun Rad(
    tittel: String,
    maerke: String? = null,
    content: @Composable ColumnScope.() -> Unit,
) {
    Column(Modifier.fillMaxWidth().padding(vertical = Rom.xs)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(tittel, modifier = Modifier.weight(1f), color = MaterialTheme.colorScheme.onSurface, style = MaterialTheme.typography.bodyLarge)
            // The badge uses the same bodyLarge style as the title but in the muted colour.
            if (maerke != null) Text(maerke, color = tekstSvak, style = MaterialTheme.typography.bodyLarge)
        }
        content()
    }
}

/** Farget prikk, f.eks. i tegnforklaringer. */
@Composable
fun Prikk(farge: Color, size: Dp = 8.dp, modifier: Modifier = Modifier) {
    // Clipping to CircleShape before background is what makes the dot round; the default is 8dp.
    Box(modifier.size(size).clip(CircleShape).background(farge))
}

/** [Prikk] med størrelse i dp som heltall. */
@Composable
fun Prikk(farge: Color, size: Int, modifier: Modifier = Modifier) = Prikk(farge, size.dp, modifier)

/** Tom tilstand: ikon, tittel og forklaring midt i et kort. */
@Composable
fun Tomtilstand(tittel: String, tekst: String, ikon: ImageVector? = null) {
    // Placed in a Kort, so it has the same rounded surface and Rom.l padding as other cards.
    Kort {
        Column(Modifier.fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally) {
            if (ikon != null) {
                Icon(ikon, contentDescription = null, tint = tekstSvak, modifier = Modifier.size(36.dp))
                Spacer(Modifier.size(Rom.s))
            }
            Text(tittel, color = MaterialTheme.colorScheme.onSurface, style = MaterialTheme.typography.titleMedium)
            Spacer(Modifier.size(Rom.xs))
            Hjelpetekst(tekst)
        }
    }
}

/** Ikonknapp med beskrivelse fra en strengressurs. */
@Composable
fun IkonKnapp(ikon: ImageVector, beskrivelse: Int, onClick: () -> Unit) {
    IconButton(onClick = onClick) {
        // The description is a string resource id resolved here, so this icon gets an
        // accessibility description, unlike the other icons in this file, which pass null.
        Icon(ikon, contentDescription = stringResource(beskrivelse))
    }
}

/** Symbolene et tiltak kan ha, etter symbol-id (se [no.quavovia.snorkelogg.data.Remedy.icon]). */
private val tiltaksikoner: Map<String, ImageVector> = linkedMapOf(
    "star" to Icons.Filled.Star,
    "tenner" to Icons.Filled.SentimentSatisfied,
    "nese" to Icons.Filled.Face,
    "spray" to Icons.Filled.Sanitizer,
    "flaske" to Icons.Filled.Liquor,
    "tape" to Icons.Filled.Healing,
    "side" to Icons.Filled.Hotel,
    "seng" to Icons.Filled.Bed,
    "pute" to Icons.Filled.Weekend,
    "maske" to Icons.Filled.Masks,
    "dråpe" to Icons.Filled.WaterDrop,
    "pastill" to Icons.Filled.LocalPharmacy,
    "damp" to Icons.Filled.Air,
    "trening" to Icons.Filled.FitnessCenter,
    "glass" to Icons.Filled.WineBar,
    "mat" to Icons.Filled.Restaurant,
    "virus" to Icons.Filled.Coronavirus,
    "pollen" to Icons.Filled.LocalFlorist,
    "løping" to Icons.AutoMirrored.Filled.DirectionsRun,
    "hjerne" to Icons.Filled.Psychology,
    "pille" to Icons.Filled.Medication,
    "røyk" to Icons.Filled.SmokingRooms,
    "varme" to Icons.Filled.Thermostat,
    "trøtt" to Icons.Filled.Bedtime,
)

/** Symbol-id-ene brukeren kan velge mellom, i visningsrekkefølge. */
val ikonValg: List<String> = tiltaksikoner.keys.toList()

/** Symbolet for en symbol-id; ukjente id-er gir stjerne. */
@Composable
fun IkonFor(ikonNavn: String, modifier: Modifier = Modifier, farge: Color = MaterialTheme.colorScheme.primary) {
    // Ids are matched exactly; an unknown id, like the id "star", shows a star.
    Icon(tiltaksikoner[ikonNavn] ?: Icons.Filled.Star, contentDescription = null, modifier = modifier, tint = farge)
}

/** Symbolet for en symbol-id i en sirkel på [size] dp, fremhevet når [valgt]. */
@Composable
fun IkonSirkel(ikonNavn: String, valgt: Boolean, size: Int) {
    // A selected circle uses primary for the icon and a 22% alpha primary background; otherwise
    // the icon is muted on surfaceContainerHigh.
    val farge = if (valgt) MaterialTheme.colorScheme.primary else tekstSvak
    Box(
        Modifier
            .size(size.dp)
            .clip(CircleShape)
            .background(if (valgt) farge.copy(alpha = 0.22f) else MaterialTheme.colorScheme.surfaceContainerHigh),
        contentAlignment = Alignment.Center,
    ) {
        // The icon is 55% of the circle: a size of 40 gives a 22dp icon.
        IkonFor(ikonNavn, Modifier.size((size * 0.55f).dp), farge)
    }
}
