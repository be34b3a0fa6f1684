/*
 * Robolectric tests drive MainActivity through its WebView. Each test builds a fresh activity,
 * takes the WebViewClient it installed and calls that client's callbacks directly with hand-made
 * requests. It then checks what can be observed: the loaded URL, the progress bar, started
 * intents, toasts and dialogs. Back handling uses real key events, and the main looper is idled
 * afterwards so that posted dialog and toast work runs before the assertions.
 */
package com.valnolor.armadabazzar

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /**
     * The prefix that keeps links inside the WebView; tests append paths to it to build in-app
     * links.
     */
    private val base = "https://marketplace.example/"
    /**
     * setup() runs create, start, resume and visible, so the page is already requested and the
     * clients are set before the fields below read them.
     */
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    private val webView = activity.findViewById<WebView>(R.id.web_view)
    private val client = shadowOf(webView).webViewClient

    /**
     * A minimal main-frame GET request, so the request-taking overloads can be called without a
     * network.
     */
    private fun request(url: String) = object : WebResourceRequest {
        override fun getUrl() = Uri.parse(url)
        override fun isForMainFrame() = true
        override fun isRedirect() = false
        override fun hasGesture() = true
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }

    private fun assertOpened(url: String) {
        // nextStartedActivity removes the intent it returns, so each call checks the next launched
        // intent in order.
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals(url, intent.dataString)
    }

    private fun pressBack() {
        // Both halves of the key press are sent so the activity sees a complete back press.
        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        // Idling runs anything the back handling posted, such as showing a dialog or toast, before
        // the caller asserts.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun startPageLoadsWithProgressWhileLoading() {
        assertEquals(base, shadowOf(webView).lastLoadedUrl)
        assertFalse(activity.supportActionBar!!.isShowing)
        assertTrue(shadowOf(webView).webChromeClient is WebChromeClt)
        val progressBar = activity.findViewById<View>(R.id.progressBar1)
        // Finishing a page hides the bar and starting another shows it again, so this order checks
        // both changes.
        client.onPageFinished(webView, base)
        assertEquals(View.GONE, progressBar.visibility)
        client.onPageStarted(webView, base + "item/1", null)
        assertEquals(View.VISIBLE, progressBar.visibility)
    }

    @Test
    @Suppress("DEPRECATION")
    fun linksUnderBaseStayOthersOpenInAnotherApp() {
        // A false result means the WebView loads the URL itself; the string and request overloads
        // are both checked.
        assertFalse(client.shouldOverrideUrlLoading(webView, base + "item/1"))
        assertFalse(client.shouldOverrideUrlLoading(webView, request(base + "cart")))
        assertNull(shadowOf(activity).nextStartedActivity)

        // A true result means the activity took the link and fired ACTION_VIEW, which also covers
        // non-http schemes such as tel.
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://other.example/a"))
        assertOpened("https://other.example/a")
        assertTrue(client.shouldOverrideUrlLoading(webView, request("tel:123")))
        assertOpened("tel:123")
        // A link asking for a new window loads in this WebView, through the same rule.
        assertFalse(webView.settings.supportMultipleWindows())
    }

    @Test
    fun loadErrorShowsToast() {
        val error = object : WebResourceError() {
            override fun getErrorCode() = WebViewClient.ERROR_HOST_LOOKUP
            override fun getDescription() = "host lookup"
            // The toast text is built from the error's toString rather than its description, so
            // toString carries the expected text.
            override fun toString() = "net::ERR_NAME_NOT_RESOLVED"
        }
        client.onReceivedError(webView, request(base), error)
        assertEquals("Got Error! net::ERR_NAME_NOT_RESOLVED", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun backWalksHistoryThenAsksBeforeExit() {
        // Two history entries leave exactly one step back, so the first press navigates and only
        // the second reaches the exit prompt.
        shadowOf(webView).pushEntryToHistory(base)
        shadowOf(webView).pushEntryToHistory(base + "item/1")
        pressBack()
        assertEquals(1, shadowOf(webView).goBackInvocations)
        assertNull(ShadowAlertDialog.getLatestAlertDialog())

        pressBack()
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("Please confirm", shadowOf(dialog).title)
        // The negative button declines: a toast thanks the user and the activity stays open.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("thank you.", ShadowToast.getTextOfLatestToast())
        assertFalse(activity.isFinishing)

        pressBack()
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun backCalledDirectlyWithHistoryGoesBackWithToast() {
        shadowOf(webView).pushEntryToHistory(base)
        shadowOf(webView).pushEntryToHistory(base + "item/1")
        // A direct call with history is expected to show a toast as well as go back.
        activity.onBackPressed()
        assertEquals(1, shadowOf(webView).goBackInvocations)
        assertEquals("Going to back history", ShadowToast.getTextOfLatestToast())
    }
}
