/*
 * Decides which links the WebView loads itself. Addresses containing the marketplace base address
 * stay in the view, and anything else goes to an external app through ACTION_VIEW. Load errors
 * show as a toast. Two overloads keep the same rule, one taking a request object and one a plain
 * string.
 */
package com.valnolor.armadabazzar

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.support.annotation.RequiresApi
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast

open class WebViewClt(val activity: Activity) : WebViewClient() {
    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    override fun shouldOverrideUrlLoading(
        view: WebView?,
        request: WebResourceRequest?
    ): Boolean {
        val baseUrl = "https://marketplace.example/"
        // A null request gives the string "null", which lacks the base address and so takes the
        // external path.
        val url = request?.url.toString()
        if (url.contains(baseUrl)) {
            return false
        } else {
            try {
                activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
            } catch (e: ActivityNotFoundException) {}
            return true
        }

    }

    @Suppress("DEPRECATION")
    override fun shouldOverrideUrlLoading(
        webView: WebView,
        url: String
    ): Boolean {
        val baseUrl = "https://marketplace.example/"
        if (url.contains(baseUrl)) {
            return false
        } else {
            try {
                activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
            } catch (e: ActivityNotFoundException) {}
            return true
        }
    }

    override fun onReceivedError(
        view: WebView,
        request: WebResourceRequest,
        error: WebResourceError
    ) {
        Toast.makeText(activity, "Got Error! $error", Toast.LENGTH_SHORT).show()
    }
}
