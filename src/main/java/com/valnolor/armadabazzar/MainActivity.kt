/*
 * Hosts the marketplace site in a full-screen WebView and steers the back key through the page
 * history before offering to leave. onCreate configures the WebView, loads the fixed address, and
 * attaches WebChromeClt for progress and an anonymous WebViewClt subclass that keeps WebViewClt's
 * link routing. Back presses first walk the WebView history. Only when it is empty does
 * showAppExitDialog ask the user, and its Yes button leaves through the superclass back handling.
 */
package com.valnolor.armadabazzar

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Context
import android.graphics.Bitmap
import android.os.Build
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.KeyEvent
import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.ProgressBar
import android.widget.Toast

class MainActivity : AppCompatActivity() {
    /**
     * Start page. WebViewClt compares links against its own copy of this address, so changing it
     * here alone leaves that check on the old site.
     */
    private val url = "https://marketplace.example/"

    fun toast(
        context: Context,
        message: CharSequence
    ) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
    }

    @SuppressLint("MissingInflatedId", "ObsoleteSdkInt", "SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        try {
            // The !! turns a missing action bar into a NullPointerException, which the empty catch
            // absorbs, so a theme without an action bar makes this a no-op.
            supportActionBar!!.hide()
        } catch (e: NullPointerException) {}
        setContentView(R.layout.activity_main)
        val progressBar: ProgressBar = findViewById(R.id.progressBar1)
        val webView = findViewById<WebView>(R.id.web_view)
        val set = webView.settings
        set.javaScriptEnabled = true
        set.setAppCacheEnabled(true)
        set.cacheMode = WebSettings.LOAD_DEFAULT
        set.setAppCachePath(cacheDir.path)
        set.setSupportZoom(true)
        set.builtInZoomControls = true
        set.displayZoomControls = true
        set.blockNetworkImage = false
        set.loadsImagesAutomatically = true
        // The safe-browsing setting exists only from API 26, so older devices skip it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            set.safeBrowsingEnabled = true
        }
        set.useWideViewPort = true
        set.loadWithOverviewMode = true
        set.javaScriptCanOpenWindowsAutomatically = true
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            set.mediaPlaybackRequiresUserGesture = false
        }
        set.domStorageEnabled = true
        set.setSupportMultipleWindows(false)
        set.loadWithOverviewMode = true
        set.allowContentAccess = true
        set.setGeolocationEnabled(true)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            set.allowUniversalAccessFromFileURLs = false
        }
        set.allowFileAccess = false
        webView.fitsSystemWindows = true
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null)
        webView.loadUrl(url)
        webView.webChromeClient = WebChromeClt(this)
        // The subclass inherits WebViewClt's link and error handling and adds only the progress
        // bar, visible from page start and gone at finish.
        webView.webViewClient = object : WebViewClt(this) {
            override fun onPageStarted(
                view: WebView,
                url: String,
                favicon: Bitmap?
            ) {
                progressBar.visibility = View.VISIBLE
            }

            override fun onPageFinished(
                view: WebView,
                url: String
            ) {
                progressBar.visibility = View.GONE
            }
        }
    }

    override fun onKeyDown(
        keyCode: Int,
        event: KeyEvent
    ): Boolean {
        // With history, the back key is consumed here by returning true, so it goes back without
        // reaching onBackPressed or its toast. With no history it falls through to the superclass,
        // which leads on to onBackPressed and the exit dialog.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && findViewById<WebView>(
                R.id.web_view
            ).canGoBack()
        ) {
            findViewById<WebView>(R.id.web_view).goBack()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Yes calls super.onBackPressed from inside the lambda, which runs the superclass back
     * handling rather than this class's override, so the dialog is not reopened and the activity
     * finishes by default.
     */
    private fun showAppExitDialog() {
        val builder: AlertDialog.Builder = AlertDialog.Builder(this)
        builder.setTitle("Please confirm")
        builder.setMessage("Are You Sure Want to exit App?")
        // If this condition we set as false. When press outside area of dialog this will not dismiss
        builder.setCancelable(true)
        // On Press of positive button
        builder.setPositiveButton(
            "Yes"
        ) { dialogInterface, id ->
            // When user press Yes this line terminate the App
            super.onBackPressed()
        }
        // On press on negative button
        builder.setNegativeButton("No") { dialogInterface, id ->
            // If user press No the this line call toast
            toast(this, "thank you.")
        }
        // then lastly we create the dialog
        val mDialog: AlertDialog = builder.create()
        // here we show dialog
        mDialog.show()
    }

    override fun onBackPressed() {
        if (findViewById<WebView>(R.id.web_view).canGoBack()) {
            findViewById<WebView>(R.id.web_view).goBack()
            toast(this, "Going to back history")
        } else {
            showAppExitDialog()
        }
    }
}
