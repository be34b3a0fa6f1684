package com.valnolor.armadabazzar

import android.app.Activity
import android.webkit.WebChromeClient
import android.webkit.WebView

/**
 * Forwards WebView load progress, scaled by 100 to the window's 0 to 10000 range, to the activity.
 */
class WebChromeClt(private val activity: Activity) : WebChromeClient() {
    override fun onProgressChanged(
        view: WebView,
        progress: Int
    ) {
        activity.setProgress(progress * 100)
    }
}
