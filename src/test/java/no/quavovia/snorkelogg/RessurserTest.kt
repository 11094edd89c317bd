package no.quavovia.snorkelogg

import android.content.Context
import android.content.res.Configuration
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import no.quavovia.snorkelogg.data.Level
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import java.util.Locale

/** Ressursene lastes med R.java sine id-er, på engelsk (standard) og bokmål. */
@RunWith(AndroidJUnit4::class)
class RessurserTest {
    private fun tekst(sprak: String, id: Int): String {
        val ctx = ApplicationProvider.getApplicationContext<Context>()
        val cfg = Configuration(ctx.resources.configuration).apply { setLocale(Locale(sprak)) }
        return ctx.createConfigurationContext(cfg).getString(id)
    }

    @Test fun nivaaNavnPaaBeggeSprak() {
        assertEquals("Epic", tekst("en", Level.navnRes(Level.EPIC)))
        assertEquals("Stille", tekst("nb", Level.navnRes(Level.QUIET)))
        assertEquals(tekst("en", R.string.nivaa_stille), tekst("en", Level.navnRes(42)))
    }
}
