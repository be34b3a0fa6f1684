/*
 * Robolectric tests cover the launcher splash screen. The default launch intent is resolved the
 * way a launcher would, and the activity it names is built from it. The main looper clock is moved
 * forward by hand to check that the main screen starts exactly three seconds after creation, and
 * that destroying the splash early cancels that start.
 */
package com.valnolor.armadabazzar

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.animation.TranslateAnimation
import android.webkit.WebView
import android.widget.ImageView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SplashScreenTest {
    /** Builds the activity that an intent names; by default the launcher intent, resolved as a launcher does. */
    @Suppress("UNCHECKED_CAST")
    private fun open(
        intent: Intent = RuntimeEnvironment.getApplication().let {
            // The !! fails the test if the manifest declares no launcher activity.
            it.packageManager.getLaunchIntentForPackage(it.packageName)!!
        }
    ) = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent)

    /**
     * idleFor advances the paused main looper clock and runs the tasks that fall due in that
     * window.
     */
    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    @Test
    fun launcherShowsSlidingImageThenOpensMainAfterThreeSeconds() {
        // These timestamps bracket create(), where the delayed start is posted. Checking just
        // before creating+3000 and again at created+3000 pins the delay to three seconds without
        // knowing the exact post time.
        val creating = SystemClock.uptimeMillis()
        val controller = open().create()
        val created = SystemClock.uptimeMillis()
        val splash = controller.get()
        assertTrue(splash is SplashScreen)
        val image = splash.findViewById<ImageView>(R.id.image_view)
        assertNotNull(image.drawable)
        assertTrue(image.animation is TranslateAnimation)
        controller.start().resume().visible()

        // For example, if create began at 100 ms, the clock moves to 3099, one millisecond short
        // of the earliest possible deadline.
        idle(creating + 2999 - SystemClock.uptimeMillis())
        assertNull(shadowOf(splash).nextStartedActivity)
        assertFalse(splash.isFinishing)
        idle(created + 3000 - SystemClock.uptimeMillis())
        assertTrue(splash.isFinishing)
        // The started intent is passed back into open, so the main activity is built exactly as
        // the splash requested.
        val main = open(shadowOf(splash).nextStartedActivity).setup().get()
        assertTrue(main is MainActivity)
        assertEquals("https://marketplace.example/", shadowOf(main.findViewById<WebView>(R.id.web_view)).lastLoadedUrl)
    }

    @Test
    fun splashDestroyedEarlyOpensNothing() {
        val controller = open().setup()
        // The splash is torn down before the delay ends, and idling five seconds past that point
        // must start nothing.
        controller.pause().stop().destroy()
        idle(5000)
        assertNull(shadowOf(controller.get()).nextStartedActivity)
    }
}
