/*
 * Building blocks for settings screens. Underside places the caller's LazyListScope content in a
 * list under a transparent top bar and appends a navigation-bar spacer as the last item. The row
 * composables share one layout: a weighted text column with title and optional helper text, with a
 * control to the right. The rows hold no copy of the value they show. The caller passes the
 * current value in, gets changes through a callback and must pass the new value back. KlokkeRad
 * keeps only its own dialog-open flag and gets its result from KlokkeDialog as minutes after
 * midnight.
 */
package no.quavovia.snorkelogg.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.windowInsetsBottomHeight
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.ArrowBack
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Slider
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TimePicker
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.rememberTimePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import no.quavovia.snorkelogg.ui.theme.Rom
import no.quavovia.snorkelogg.ui.theme.tekstSvak
import no.quavovia.snorkelogg.util.Format

/**
 * Felles underside med tilbakeknapp og transparent toppfelt. En evt. [undertittel] vises sammen
 * med tittelen, og innholdet ligger i en rullbar liste med luft nederst.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun Underside(
    tittel: String,
    tilbake: () -> Unit,
    undertittel: String? = null,
    innhold: LazyListScope.() -> Unit,
) {
    // The Scaffold background is transparent, so whatever is drawn behind this screen shows
    // through. The list applies the Scaffold padding first, which keeps it below the top bar, and
    // then adds its own side margin.
    Scaffold(
        topBar = {
            TopAppBar(
                title = {
                    Column {
                        Text(tittel, style = MaterialTheme.typography.titleLarge)
                        // The subtitle line is composed only when a subtitle is given, so without
                        // one the title stands alone in the bar.
                        if (undertittel != null) {
                            Text(undertittel, color = tekstSvak, style = MaterialTheme.typography.bodySmall)
                        }
                    }
                },
                navigationIcon = {
                    IconButton(onClick = tilbake) {
                        // The content description is what accessibility services announce for the
                        // back button, which has no visible text.
                        Icon(Icons.AutoMirrored.Outlined.ArrowBack, contentDescription = "Tilbake")
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = Color.Transparent,
                    navigationIconContentColor = MaterialTheme.colorScheme.onSurface,
                    titleContentColor = MaterialTheme.colorScheme.onSurface,
                ),
            )
        },
        containerColor = Color.Transparent,
    ) { pad ->
        LazyColumn(
            modifier = Modifier
                .fillMaxWidth()
                .padding(pad)
                .padding(horizontal = Rom.kant),
            verticalArrangement = Arrangement.spacedBy(Rom.mellomKort),
            content = {
                innhold()
                // Luft under innholdet over navigasjonsfeltet.
                item { Spacer(Modifier.windowInsetsBottomHeight(WindowInsets.navigationBars)) }
            },
        )
    }
}

/** Underside uten undertittel. */
@Composable
fun Innstillingsside(
    tittel: String,
    tilbake: () -> Unit,
    innhold: LazyListScope.() -> Unit,
) = Underside(tittel = tittel, tilbake = tilbake, innhold = innhold)

/**
 * Bryterrad for en boolsk egenskap, med valgfri hjelpetekst under etiketten.
 */
@Composable
fun BryterRad(
    tittel: String = "",
    påslått: Boolean = false,
    onChange: (Boolean) -> Unit = { _: Boolean -> },
    modifier: Modifier = Modifier,
    hjelpetekst: String? = null,
) {
    // The caller's modifier comes first and fillMaxWidth and padding are chained after it, so the
    // caller's settings wrap the row's own.
    Row(
        modifier = modifier.fillMaxWidth().padding(vertical = Rom.xs),
        verticalAlignment = androidx.compose.ui.Alignment.CenterVertically,
    ) {
        // Weight 1f gives the text column all width left over after the spacer and switch, so a
        // long title wraps instead of pushing the switch off the screen.
        Column(Modifier.weight(1f)) {
            Text(tittel, color = MaterialTheme.colorScheme.onSurface, style = MaterialTheme.typography.bodyLarge)
            if (hjelpetekst != null) {
                Text(hjelpetekst, color = tekstSvak, style = MaterialTheme.typography.bodySmall)
            }
        }
        Spacer(Modifier.width(Rom.m))
        // The switch shows påslått only. onChange gets the requested new state, and the switch
        // stays where it is until the caller passes that state back as påslått.
        Switch(
            checked = påslått,
            onCheckedChange = onChange,
            colors = SwitchDefaults.colors(
                checkedThumbColor = MaterialTheme.colorScheme.onPrimary,
                checkedTrackColor = MaterialTheme.colorScheme.primary,
            ),
        )
    }
}

/** Rullefeltrad for et desimaltall, med valgfri hjelpetekst under kontrollen. */
@Composable
fun SkyvRad(
    tittel: String,
    verdiLabel: String,
    verdi: Float,
    område: ClosedFloatingPointRange<Float>,
    onEndring: (Float) -> Unit,
    steg: Int = 0,
    onChangeFinished: (() -> Unit)? = null,
    hjelp: String? = null,
) {
    Column(Modifier.fillMaxWidth()) {
        Row(verticalAlignment = androidx.compose.ui.Alignment.CenterVertically) {
            // The weighted title pushes the value label to the right edge of the row.
            Text(tittel, modifier = Modifier.weight(1f), color = MaterialTheme.colorScheme.onSurface, style = MaterialTheme.typography.bodyLarge)
            Text(verdiLabel, color = MaterialTheme.colorScheme.primary, style = MaterialTheme.typography.titleSmall)
        }
        // steg is the number of stops between the ends of område, and 0 gives a continuous
        // slider. For example, 0..10 with steg 9 gives 11 positions one unit apart. The slider
        // only moves when the caller feeds the new value back in as verdi, and verdiLabel is shown
        // as given, so the caller keeps it in step.
        Slider(
            value = verdi,
            onValueChange = onEndring,
            valueRange = område,
            steps = steg,
            onValueChangeFinished = onChangeFinished,
        )
        // Help text goes under the slider rather than beside the title, unlike the switch and
        // clock rows.
        if (hjelp != null) Hjelpetekst(hjelp)
    }
}

/**
 * Valgrad med en brikke for hvert alternativ, med valgfri hjelpetekst.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun <T> BrikkeRad(
    tittel: String? = null,
    valg: List<Pair<T, String>>,
    valgt: T? = null,
    onVelg: (T) -> Unit = { _: T -> },
    hjelpetekst: String? = null,
) {
    Column(Modifier.fillMaxWidth()) {
        // The title and the spacer under it come as a pair, so an untitled row starts directly
        // with the chips.
        if (tittel != null) {
            Text(tittel, color = MaterialTheme.colorScheme.onSurface, style = MaterialTheme.typography.bodyLarge)
            Spacer(Modifier.height(Rom.s))
        }
        // FlowRow wraps chips onto new lines when they don't fit, with the same gap between rows
        // as between chips.
        FlowRow(
            horizontalArrangement = Arrangement.spacedBy(Rom.s),
            verticalArrangement = Arrangement.spacedBy(Rom.s),
        ) {
            // A chip is selected when its value equals valgt. With valgt null, no chip is selected
            // unless one of the values is itself null. If two entries share a value, both show as
            // selected. A tap calls onVelg even on the chip that is already selected, and the
            // highlight moves only when the caller updates valgt.
            valg.forEach { (alternativ, alternativTekst) ->
                FilterChip(
                    selected = valgt == alternativ,
                    onClick = { onVelg(alternativ) },
                    label = { Text(alternativTekst) },
                    colors = FilterChipDefaults.filterChipColors(
                        selectedContainerColor = MaterialTheme.colorScheme.primary.copy(alpha = 0.22f),
                        selectedLabelColor = MaterialTheme.colorScheme.primary,
                    ),
                    border = FilterChipDefaults.filterChipBorder(
                        enabled = true,
                        selected = valgt == alternativ,
                        borderColor = MaterialTheme.colorScheme.outline,
                        selectedBorderColor = MaterialTheme.colorScheme.primary,
                    ),
                )
            }
        }
        // The spacer is added only together with the help text, so a row without help ends right
        // after the chips.
        if (hjelpetekst != null) {
            Spacer(Modifier.height(Rom.s))
            Hjelpetekst(hjelpetekst)
        }
    }
}

/** Rad som viser et klokkeslett og åpner en 24-timers klokkedialog ved trykk. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun KlokkeRad(
    tittel: String = "",
    minutterEtterMidnatt: Int = 0,
    onVelg: (Int) -> Unit = { _: Int -> },
    hjelpetekst: String? = null,
) {
    // The open flag is kept with remember, so it lasts across recompositions of this row but not
    // when the row leaves composition.
    var visDialog by remember { mutableStateOf(false) }
    Row(
        modifier = Modifier.fillMaxWidth().padding(vertical = Rom.xs),
        verticalAlignment = androidx.compose.ui.Alignment.CenterVertically,
    ) {
        Column(Modifier.weight(1f)) {
            Text(tittel, color = MaterialTheme.colorScheme.onSurface, style = MaterialTheme.typography.bodyLarge)
            if (hjelpetekst != null) {
                Text(hjelpetekst, color = tekstSvak, style = MaterialTheme.typography.bodySmall)
            }
        }
        // The button shows the value the caller passed in. Tapping it only opens the dialog and
        // does not change the time.
        TextButton(onClick = { visDialog = true }) {
            Text(Format.klokkeslett(minutterEtterMidnatt), color = MaterialTheme.colorScheme.primary, style = MaterialTheme.typography.headlineSmall)
        }
    }
    // The dialog is in composition only while the flag is set. On OK the flag is cleared before
    // onVelg runs. On cancel or dismiss only the flag is cleared, so the caller hears nothing.
    if (visDialog) {
        KlokkeDialog(
            minutterEtterMidnatt = minutterEtterMidnatt,
            lukk = { visDialog = false },
            velg = { nyttMinutt ->
                visDialog = false
                onVelg(nyttMinutt)
            },
        )
    }
}

/**
 * Shows a 24-hour time picker that starts at the given time. It calls velg with the chosen time as
 * minutes after midnight, or lukk if the user backs out. For example, -30 becomes (-30 + 1440) %
 * 1440 = 1410, which starts the picker at 23:30. 1500 becomes 60, which starts it at 01:00.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun KlokkeDialog(
    minutterEtterMidnatt: Int,
    lukk: () -> Unit,
    velg: (Int) -> Unit,
) {
    // Normaliserer til 0..1439 også for negative verdier.
    val sikker = ((minutterEtterMidnatt % 1440) + 1440) % 1440
    // The picker state is remembered, so the start hour and minute are read only when the dialog
    // is first composed. If the caller changes minutterEtterMidnatt while the dialog is open, the
    // picker does not reset.
    val tilstand =
        rememberTimePickerState(
            initialHour = sikker / 60,
            initialMinute = sikker % 60,
            is24Hour = true,
        )
    // OK reports hour * 60 + minute, so 07:05 gives 425, and the result always falls in 0..1439. A
    // tap outside, back navigation and Avbryt all go through lukk.
    AlertDialog(
        onDismissRequest = lukk,
        confirmButton = {
            TextButton(onClick = { velg(tilstand.hour * 60 + tilstand.minute) }) { Text("OK") }
        },
        dismissButton = { TextButton(onClick = lukk) { Text("Avbryt") } },
        text = {
            Column(horizontalAlignment = androidx.compose.ui.Alignment.CenterHorizontally) {
                // The column centers the picker within the dialog's text area.
                TimePicker(state = tilstand)
            }
        },
    )
}

/**
 * Uses the same text column and spacing as BryterRad, but the control on the right is any
 * composable the caller passes in. With knapp null, the row shows only the title, the help text
 * and the trailing spacer.
 */
@Composable
fun HandlingRad(
    tittel: String,
    knapp: (@Composable () -> Unit)? = null,
    hjelpetekst: String? = null,
) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(vertical = Rom.xs),
        verticalAlignment = androidx.compose.ui.Alignment.CenterVertically,
    ) {
        Column(Modifier.weight(1f)) {
            Text(tittel, color = MaterialTheme.colorScheme.onSurface, style = MaterialTheme.typography.bodyLarge)
            if (hjelpetekst != null) {
                Text(hjelpetekst, color = tekstSvak, style = MaterialTheme.typography.bodySmall)
            }
        }
        Spacer(Modifier.width(Rom.m))
        // The button is composed inside the Row, so it sits after the spacer and is vertically
        // centered with the text.
        knapp?.invoke()
    }
}

/** Luft mellom grupper av innstillinger. */
@Composable
fun InnstillingSkille() {
    // size sets both width and height to Rom.l, which makes a square gap in any layout direction.
    Spacer(Modifier.size(Rom.l))
}
