/*
 * Hosts the apply button for the skin package named by the main_pack and main_action strings, and
 * shows an ad on each resume. A tap on tv_apply first calls SkinHelper.applySkin with false. A
 * positive result applies the skin directly, or shows a rating dialog when
 * SkinHelper.shouldShowRating allows it. Otherwise a download dialog offers the market page for
 * main_pack. returnSource carries state across a trip to the market: the rating dialog sets it to
 * "GP", and onResume applies the skin on return and then resets it.
 */
package com.belbefen.kb.skin.glasswater

import ads.AdManager
import android.animation.ValueAnimator
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.view.animation.TranslateAnimation
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView
import com.aoe.netlibrary.NetCallback
import com.aoe.netlibrary.NetClient
import com.aoe.netlibrary.SkinHelper
import tracking.SessionTracker

class MainActivity : AppCompatActivity(), View.OnClickListener, NetCallback {
    /**
     * Created with the activity, reused for every onResume load and released in onDestroy.
     */
    private var adManager: AdManager = AdManager()
    /**
     * Holds either "own" or "GP", and only "GP" makes the next onResume apply the skin.
     */
    var returnSource = "own"

    private fun startRatingAnimation(ratingBar: RatingBar, to: Int,finger: ImageView) {
        // The 2000 ms duration matches animateFinger's slide, so RatingUpdater hides the finger as
        // the slide ends. For example, with to=10 the bar's progress climbs from 0 to 10.
        ValueAnimator.ofInt(0, to).setDuration(2000).run {
            addUpdateListener(RatingUpdater(ratingBar,finger))
            start()
        }
    }

    private fun showDownloadDialog() {
        var alertDialog = AlertDialog.Builder(this).create()
        var downLoadView = View.inflate(this, R.layout.dialog_download, null)
        alertDialog.setView(downLoadView, 0, 0, 0, 0)
        downLoadView.findViewById<TextView>(R.id.tv_download).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                var intent = SkinHelper.getMarketIntent(applicationContext, this@MainActivity.getString(R.string.main_pack))
                // With no market intent, the tap does nothing and the dialog stays open.
                if (intent != null) {
                    startActivity(intent)
                    alertDialog.dismiss()
                }
            }
        })
        alertDialog.show()
    }

    /**
     * Shows the dialog that follows a successful apply and asks for a rating.
     */
    private fun showApplySuccessDialog() {
        var alertDialog = AlertDialog.Builder(this).create()
        val dialogView = View.inflate(this, R.layout.dialog_apply_success, null)
        // The zero spacing arguments let the inflated layout fill the dialog without padding.
        alertDialog.setView(dialogView, 0, 0, 0, 0)

        val noView = dialogView.findViewById<TextView>(R.id.tv_no)
        // 前往谷歌应用市场
        val okView = dialogView.findViewById<TextView>(R.id.tv_ok)
        val ratingBar: RatingBar = dialogView.findViewById(R.id.ratingBar)
        val finger = dialogView.findViewById<ImageView>(R.id.finger_iv)
        // The rating fill and the finger slide start together and share the same 2000 ms duration.
        startRatingAnimation(ratingBar, 10,finger)

        animateFinger(finger)

        noView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Declining the rating still applies the skin, the same call that onClick makes on
                // its direct path.
                SkinHelper.applySkin(this@MainActivity, true, getString(R.string.main_pack), getString(R.string.main_action))
                alertDialog.dismiss()
            }
        })

        okView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Opens the market page for this app's own package, not for the skin package.
                var intent = SkinHelper.getMarketIntent(applicationContext, packageName)
                if (null != intent) {
                    // Set before leaving, so that onResume applies the skin when the user returns
                    // from the market.
                    returnSource = "GP"
                    startActivity(intent)
                    alertDialog.dismiss()
                }
            }
        })
        alertDialog.show()
    }

    /**
     * Returns applySkin's result code. onClick treats any value above zero as ready to apply, and
     * zero or below as needing the download dialog.
     */
    private fun getApplyStatus(): Int {
        return SkinHelper.applySkin(this, false, getString(R.string.main_pack), getString(R.string.main_action))
    }

    /**
     * Returns a constant string as this activity's answer to the NetCallback contract.
     */
    override fun getType(): String {
        return "theme"
    }

    fun animateFinger(v: ImageView) {
        // Slides 500 px to the right with no vertical change. Because fillAfter is not set, the
        // view snaps back at the end, and RatingUpdater covers this by hiding it.
        val anim = TranslateAnimation(0f, 500f, 0f, 0f)
        anim.duration = 2000L
        v.startAnimation(anim)
    }

    /**
     * The NetCallback apply notification triggers nothing here.
     */
    override fun onApplied() {
    }

    override fun onClick(v: View?) {
        // Matches by view identity, looking up tv_apply again on each click. Any other view falls
        // through unhandled.
        when (v) {
            findViewById<TextView>(R.id.tv_apply) -> {
                if (getApplyStatus() > 0) {
                    if (SkinHelper.shouldShowRating(this)) {
                        showApplySuccessDialog()
                        // Returns early, so on this path the skin is applied only from the
                        // dialog's buttons or after the return from the market.
                        return
                    }
                    SkinHelper.applySkin(this, true, getString(R.string.main_pack), getString(R.string.main_action))
                } else showDownloadDialog()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        // The client is not stored, and this activity serves as both its context and its
        // NetCallback.
        NetClient(this, this, getString(R.string.main_pack), getString(R.string.main_action))
        findViewById<TextView>(R.id.tv_apply).setOnClickListener(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        adManager.destroy()
    }

    override fun onPause() {
        super.onPause()
        SessionTracker.onPause(this)
    }

    override fun onResume() {
        super.onResume()
        // Applies the skin after the market trip started in the rating dialog. The reset below
        // stops later resumes from applying it again.
        if (returnSource == "GP") {
            SkinHelper.applySkin(this, true, getString(R.string.main_pack), getString(R.string.main_action))
        }
        returnSource = "own"
        SessionTracker.onResume(this)
        // Loads a new ad into frame_ad1 and shows it on every resume.
        adManager.load("TYPE_FROM_NATIVE_MEDIUM_APPLYAGE").showIn(findViewById<FrameLayout>(R.id.frame_ad1))
    }
}
