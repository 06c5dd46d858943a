/*
 * Shows a launch screen with an ad, an eight-second loading bar and a privacy link, then hands off
 * to MainActivity. onCreate starts the bar, builds the ad manager and posts a timeout. When the
 * timeout fires, the handler moves on only if no ad has reported being shown. Once an ad is shown,
 * the user leaves by tapping the close view or pressing back. navigateToMain is the common exit:
 * it releases the ad manager, cancels the timeout, starts MainActivity and finishes this activity.
 */
package com.belbefen.kb.skin.glasswater

import admodel.AdData
import ads.AdEventListener
import ads.AdManager
import android.animation.ValueAnimator
import android.content.Intent
import android.graphics.Paint
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import com.belbefen.kb.skin.phonexs.R.id.iv_close
import com.belbefen.kb.skin.phonexs.R.id.privacy_policy
import startup.AppStartup
import tracking.SessionTracker

class LaunchActivity : AppCompatActivity(), View.OnClickListener {
    private var adContainer: View? = null
    private var adManager: AdManager?=null
    /**
     * Set only by the listener's onAdShown, and it decides whether the timeout and the back key
     * leave the screen.
     */
    private var adShown = false

    /**
     * The message's content is ignored, so any message delivered here runs the same adShown check.
     */
    private val handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (!adShown)
                navigateToMain()
        }
    }

    private val timeoutTask = Runnable{
        handler.sendEmptyMessage(1)
    }

    private fun startProgressAnimation(pbProgress: ProgressBar, to: Int) {
        // The duration matches the 8000 ms timeout, so the bar reaches its target as the timeout
        // fires. For example, with to=100 the bar reads about 50 at 4000 ms.
        ValueAnimator.ofInt(0, to).setDuration(8000).run {
            addUpdateListener(ProgressUpdater(pbProgress))
            start()
        }
    }

    /**
     * Only creates the manager and attaches its listener, while loading happens in onCreate and
     * onResume. Every callback except onAdShown does nothing.
     */
    private fun loadAd() {
        adManager = AdManager()
        adManager?.setListener(object : AdEventListener {
            override fun onAdLoaded(view: View, adData: AdData) {}
            override fun onAdFailed(view: View, adData: AdData, error: Any, errorMessage: String) {}
            override fun onAdShown(view: View, adData: AdData) {
                adShown = true
            }
            override fun onAdClicked(view: View, adData: AdData) {}
            override fun onAdClosed(view: View, adData: AdData) {}
            override fun onAdSkipped(view: View, adData: AdData) {}
        })
    }
    
    private fun navigateToMain(){
        adManager?.destroy()
        adManager = null
        // Cancels the pending timeout, so a later message cannot start MainActivity a second time
        // after the close view was tapped.
        handler.removeCallbacks(timeoutTask)
        startActivity(Intent(this, MainActivity::class.java))
        finish()
    }

    private fun openPrivacyPolicy() {
        val privacyUrl = resources.getString(R.string.PRIVACY_URL)
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(privacyUrl)))
    }

    /**
     * Back is swallowed until an ad has been shown. Before that, only the timeout or the close
     * view leaves the screen.
     */
    override fun onBackPressed() {
        if (adShown)
            navigateToMain()
    }

    override fun onClick(v: View?) {
        v?.run {
            // The ids are compared with iv_close and privacy_policy, which are imported from the R
            // of the phonexs package.
            when (id) {
                iv_close -> navigateToMain()
                privacy_policy -> openPrivacyPolicy()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AppStartup.initialize(this)
        setContentView(R.layout.activity_launch_ad)

        adContainer = findViewById(R.id.view_ad_all)
        startProgressAnimation(findViewById(R.id.loadingPb), 100)

        loadAd()
        handler.postDelayed(timeoutTask, 8000)
        // Nothing happens if view_ad_all is missing or the manager is null. onResume repeats this
        // call each time the screen comes back.
        adContainer?.let { adManager?.load("TYPE_FROM_NATIVE_FS_FFISTSVCRESS")?.showIn(it) }
        findViewById<ImageView>(R.id.iv_close).setOnClickListener(this)
        //隐私政策
        findViewById<TextView>(R.id.privacy_policy).setOnClickListener(this)
        // Replaces the paint flags with the underline flag alone instead of adding it to the
        // existing flags.
        findViewById<TextView>(R.id.privacy_policy).paint.flags = Paint.UNDERLINE_TEXT_FLAG
    }

    override fun onDestroy() {
        super.onDestroy()
        // Also removes the timeout here, so no message reaches the handler after the activity is
        // gone when it closes some other way.
        handler.removeCallbacks(timeoutTask)
        adManager?.destroy()
        adManager = null
    }

    override fun onResume() {
        super.onResume()
        SessionTracker.onResume(this)
        adContainer?.let { adManager?.load("TYPE_FROM_NATIVE_FS_FFISTSVCRESS")?.showIn(it) }
    }
}
