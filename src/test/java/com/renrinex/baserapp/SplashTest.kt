/*
 * Checks under Robolectric that the splash screen starts the main screen no sooner than about a
 * second after setup, and is finishing by then.
 */
package com.renrinex.baserapp

import com.renrinex.baserapp.view.MainActivity
import com.renrinex.baserapp.view.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class SplashTest : AppTest() {
    @Test
    fun splashOpensMainScreenAfterOneSecondAndFinishes() {
        val started = System.currentTimeMillis()
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        waitFor("main screen") { shadowOf(splash).peekNextStartedActivity() != null }
        // Only a lower bound is checked, counted from just before setup: a start at 950 ms passes,
        // and one at 850 ms fails.
        assertTrue(System.currentTimeMillis() - started >= 900)
        assertEquals(MainActivity::class.java.name, shadowOf(splash).nextStartedActivity.component?.className)
        assertTrue(splash.isFinishing)
    }
}
