/*
 * Plain JVM tests for Links, covering code normalisation, the app-host check and in-app target
 * extraction.
 */
package app.welsavik

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import unnamed.Links

class LinksTest {
    @Test
    fun normalizeCodeTakesTheCodeAndGivesItsOwnOutputBack() {
        // Each case yields only the upper-cased code (x-y7 becomes XY7, and surrounding spaces are
        // trimmed). Normalising that output again returns it unchanged.
        for ((input, code) in listOf("welsavik://invite/ab12cd?x=1" to "AB12CD", "https://games.example/i/x-y7/more" to "XY7", " q1w2 " to "Q1W2")) {
            assertEquals(code, Links.normalizeCode(input))
            assertEquals(code, Links.normalizeCode(code))
        }
    }

    @Test
    fun appHostIsTheGamesSiteOverHttpOrHttps() {
        assertTrue(Links.isAppHost("https://games.example") && Links.isAppHost("http://www.games.example"))
        // The host must match exactly, with or without www, and only http or https count.
        assertFalse(Links.isAppHost("https://games.example.evil") || Links.isAppHost("welsavik://invite") || Links.isAppHost("ftp://games.example"))
    }

    @Test
    fun extractTargetNamesOnlyInAppRoutes() {
        assertEquals("lobby", Links.extractTarget("welsavik://lobby/"))
        assertNull(Links.extractTarget("welsavik://"))
        assertNull(Links.extractTarget("https://games.example/play/"))
        assertNull(Links.extractTarget("mailto:x@games.example"))
    }
}
