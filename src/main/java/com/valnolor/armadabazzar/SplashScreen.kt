/*
 * Shows a full-screen splash layout with a slide-down animation on its image, then after a fixed
 * delay opens MainActivity and finishes itself. onCreate posts mRunnable to a Handler, and
 * onDestroy removes it, so a splash closed before the delay never launches the main screen.
 */
package com.valnolor.armadabazzar

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.support.v7.app.AppCompatActivity
import android.view.Window
import android.view.WindowManager
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.Toast

class SplashScreen : AppCompatActivity() {
    @SuppressLint("MissingInflatedId")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        try {
            supportActionBar!!.hide()
        } catch (e: NullPointerException) {}
        setContentView(R.layout.activity_home)
        // Handler() binds to the calling thread's looper, here the main thread, so the runnable
        // runs on the UI thread.
        mDelayHandler = Handler()
        //Navigate with delay
        mDelayHandler!!.postDelayed(mRunnable, SPLASH_DELAY)
        val slideDown = AnimationUtils.loadAnimation(this, R.anim.slide_down)
        val iv = findViewById<ImageView>(R.id.image_view)
        iv.startAnimation(slideDown)
    }

    private var mDelayHandler: Handler? = null
    /**
     * In milliseconds, as postDelayed expects.
     */
    private val SPLASH_DELAY: Long = 3000 //3 seconds
    fun toast(
        context: Context,
        message: CharSequence
    ) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
    }

    public override fun onDestroy() {
        mDelayHandler?.removeCallbacks(mRunnable)
        super.onDestroy()
    }

    internal val mRunnable: Runnable = Runnable {
        // Skips the launch if the splash is already finishing, for example when the user backed
        // out before the delay ran out.
        if (!isFinishing) {
            val intent: Intent = Intent(
                applicationContext,
                MainActivity::class.java
            )
            startActivity(intent)
            finish()
        }
    }
}
