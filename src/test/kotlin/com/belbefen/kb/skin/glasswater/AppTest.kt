/*
 * Robolectric tests that start the app from its launcher intent and walk the launch screen into
 * the main screen. They check the launch screen's ad, progress bar, timeout, back key and privacy
 * link, and the main screen's apply, missing-keyboard, rating and ad-reload behaviour. The
 * controller and main fields are set only by startMain, so every main-screen helper needs it
 * called first. Tests steer the stub libraries directly: AdManager.noFill makes ads fail, and an
 * early SkinHelper.shouldShowRating call uses up the one-time rating prompt. Installed apps are
 * faked by adding activities and intent filters to the shadow package manager.
 */
package com.belbefen.kb.skin.glasswater

import ads.AdManager
import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Paint
import android.net.Uri
import android.os.SystemClock
import android.view.View
import android.view.ViewGroup
import android.view.animation.TranslateAnimation
import android.widget.ProgressBar
import android.widget.RatingBar
import android.widget.TextView
import com.aoe.netlibrary.SkinHelper
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.*
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class AppTest {
    private lateinit var controller: ActivityController<MainActivity>
    private lateinit var main: MainActivity

    /**
     * noFill is a static flag that outlives a test, so it is cleared after each one; otherwise
     * later tests would get no ads.
     */
    @After
    fun fill() {
        AdManager.noFill = false
    }

    /** Starts the app from its launcher intent, as the device's launcher does. */
    private fun launch(): Activity {
        val app = RuntimeEnvironment.getApplication()
        // The !! fails the test at once if the manifest declares no launcher activity.
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        return Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()
    }

    private fun assertStartedMain(from: Activity): Intent {
        // nextStartedActivity removes the intent it returns. When nothing was started it gives
        // null, and the component!! below then throws.
        val next = shadowOf(from).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        assertTrue(from.isFinishing)
        return next
    }

    private fun startMain() {
        val launch = launch()
        launch.window.decorView.click(R.id.iv_close)
        // Robolectric only records started activities and does not run them, so MainActivity is
        // built here from the captured intent.
        controller = Robolectric.buildActivity(MainActivity::class.java, assertStartedMain(launch)).setup()
        main = controller.get()
    }

    /** Puts an app on the device whose activity answers the filter. */
    private fun installApp(pack: String, filter: IntentFilter) = shadowOf(main.packageManager).run {
        // Both the activity and its filter are needed, because intent queries match against
        // filters. For example, pack "market" gives the component market.Main.
        addActivityIfNotPresent(ComponentName(pack, "$pack.Main"))
        addIntentFilterForActivity(ComponentName(pack, "$pack.Main"), filter)
    }

    private fun installKeyboard() = installApp(main.getString(R.string.main_pack), IntentFilter(main.getString(R.string.main_action)))

    private fun installMarket() = installApp("market", IntentFilter(Intent.ACTION_VIEW).apply {
        // resolveActivity only matches filters that carry CATEGORY_DEFAULT, so the fake market
        // would not answer without it.
        addCategory(Intent.CATEGORY_DEFAULT)
        addDataScheme("market")
    })

    private fun View.click(id: Int) = findViewById<View>(id).performClick()

    private fun apply(): View? {
        main.window.decorView.click(R.id.tv_apply)
        // This is null when no dialog was ever shown. Otherwise it may be a dialog left from an
        // earlier apply.
        return ShadowDialog.getLatestDialog()?.window?.decorView
    }

    private fun assertHandedOver() {
        val next = shadowOf(main).nextStartedActivity
        assertEquals(main.getString(R.string.main_pack), next.`package`)
        assertEquals(main.getString(R.string.main_action), next.action)
        assertEquals("theme", next.getStringExtra("type"))
    }

    private fun assertMarketPage(pack: String) =
        assertEquals(Uri.parse("market://details?id=$pack"), shadowOf(main).nextStartedActivity.data)

    @Test
    fun launchShowsAdAndFillsBarAndCloseLeadsToMainScreenWithAd() {
        val start = SystemClock.uptimeMillis()
        val launch = launch()
        assertEquals(1, launch.findViewById<ViewGroup>(R.id.view_ad_all).childCount)
        assertEquals(100, launch.findViewById<ProgressBar>(R.id.loadingPb).progress)
        // Robolectric's clock moves only when the looper runs, so this checks that launch() itself
        // ran 8000 to 8100 ms of simulated time.
        assertTrue(SystemClock.uptimeMillis() - start in 8000..8100)
        // Equality means the underline is the only paint flag set.
        assertEquals(Paint.UNDERLINE_TEXT_FLAG, launch.findViewById<TextView>(R.id.privacy_policy).paint.flags)
        startMain()
        assertEquals(1, main.findViewById<ViewGroup>(R.id.frame_ad1).childCount)
    }

    @Test
    fun withNoAdBackIsIgnoredAndTimeoutLeadsOnOnceUnlessDestroyed() {
        AdManager.noFill = true
        // With the choreographer paused, frame callbacks stop running as the clock advances, so
        // only posted timers act.
        ShadowChoreographer.setPaused(true)
        val launch = launch()
        ShadowLooper.idleMainLooper(7900, TimeUnit.MILLISECONDS)
        // After 7900 ms the back key is still ignored.
        launch.onBackPressed()
        assertFalse(launch.isFinishing)
        // After the next 100 ms, 8000 ms in all, the screen leads on by itself.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
        assertStartedMain(launch)
        Robolectric.buildActivity(LaunchActivity::class.java).setup().destroy()
        // A second launch screen is destroyed before its wait ends, and 8000 more ms must pass
        // with no further start recorded.
        ShadowLooper.idleMainLooper(8000, TimeUnit.MILLISECONDS)
        assertNull(shadowOf(launch).nextStartedActivity)
    }

    @Test
    fun onceAdShownTimeoutWaitsAndBackLeadsOn() {
        val launch = launch()
        // Here launch() already ran past 8000 ms, yet with an ad shown nothing was started.
        assertNull(shadowOf(launch).nextStartedActivity)
        launch.onBackPressed()
        assertStartedMain(launch)
    }

    @Test
    fun privacyPolicyOpensItsPage() {
        val launch = launch()
        launch.window.decorView.click(R.id.privacy_policy)
        val next = shadowOf(launch).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, next.action)
        assertEquals(Uri.parse(launch.getString(R.string.PRIVACY_URL)), next.data)
    }

    @Test
    fun applyHandsSkinWithItsTypeToKeyboard() {
        startMain()
        installKeyboard()
        // This spends the one-time rating prompt, so apply goes straight to the keyboard.
        SkinHelper.shouldShowRating(main)
        apply()
        assertHandedOver()
    }

    @Test
    fun missingKeyboardOffersItsMarketPage() {
        startMain()
        val dialog = apply()!!
        assertNull(shadowOf(main).nextStartedActivity)
        dialog.click(R.id.tv_download)
        // With no market app installed, the download button leaves the dialog open.
        assertTrue(dialog.isShown)
        installMarket()
        dialog.click(R.id.tv_download)
        assertMarketPage(main.getString(R.string.main_pack))
        assertFalse(dialog.isShown)
    }

    @Test
    fun firstApplyAsksRatingOnceAndNoApplies() {
        startMain()
        installKeyboard()
        val dialog = apply()!!
        assertNull(shadowOf(main).nextStartedActivity)
        val finger = dialog.findViewById<View>(R.id.finger_iv)
        assertTrue(finger.isShown && finger.animation is TranslateAnimation)
        // After 2000 ms of looper time, the rating bar must read a progress of 10.
        ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS)
        assertEquals(10, dialog.findViewById<RatingBar>(R.id.ratingBar).progress)
        dialog.click(R.id.tv_no)
        assertFalse(dialog.isShown)
        assertHandedOver()
        // The prompt is only shown once, so a second apply hands over directly.
        apply()
        assertHandedOver()
    }

    @Test
    fun rateOpensMarketAndReturnAppliesOnce() {
        startMain()
        installKeyboard()
        val dialog = apply()!!
        dialog.click(R.id.tv_ok)
        assertTrue(dialog.isShown)
        // Without a market app, tv_ok still sets returnSource to "own".
        assertEquals("own", main.returnSource)
        installMarket()
        dialog.click(R.id.tv_ok)
        assertMarketPage(main.packageName)
        assertFalse(dialog.isShown)
        controller.pause().resume()
        // Resuming after the market page applies the skin once; the next resume starts nothing.
        assertHandedOver()
        controller.pause().resume()
        assertNull(shadowOf(main).nextStartedActivity)
    }

    @Test
    fun eachResumeLoadsAdAndDestroyRemovesIt() {
        startMain()
        val frame = main.findViewById<ViewGroup>(R.id.frame_ad1)
        val first = frame.getChildAt(0)
        controller.pause().resume()
        assertEquals(1, frame.childCount)
        // Each resume replaces the ad view instead of adding another one.
        assertNotSame(first, frame.getChildAt(0))
        controller.pause().stop().destroy()
        assertEquals(0, frame.childCount)
    }

    @Test
    fun screensReportToSessionTracker() {
        startMain()
        controller.pause()
        val said = ShadowLog.getLogsForTag("SessionTracker").map { it.msg }
        // LaunchActivity logs no pause because its controller is never paused; finishing alone
        // does not drive its lifecycle here.
        assertEquals(listOf("resume LaunchActivity", "resume MainActivity", "pause MainActivity"), said)
    }
}
