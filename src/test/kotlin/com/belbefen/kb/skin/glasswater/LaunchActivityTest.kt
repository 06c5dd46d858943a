package com.belbefen.kb.skin.glasswater

import ads.AdManager
import android.app.Activity
import android.content.Intent
import android.graphics.Paint
import android.net.Uri
import android.os.SystemClock
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/** Starts the app from its launcher intent, as the device's launcher does. */
fun launch(): ActivityController<Activity> {
    val app = RuntimeEnvironment.getApplication()
    val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
    @Suppress("UNCHECKED_CAST")
    return Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup()
}

/** The activity that the given one started last, as MainActivity when it is one. */
fun assertStartedMain(from: Activity): Intent {
    val next = shadowOf(from).nextStartedActivity
    assertEquals(MainActivity::class.java.name, next.component!!.className)
    assertTrue(from.isFinishing)
    return next
}

@RunWith(RobolectricTestRunner::class)
class LaunchActivityTest {
    @After
    fun fill() {
        AdManager.noFill = false
    }

    @Test
    fun showsAdAndFillsBarAndCloseLeadsToMainScreen() {
        val start = SystemClock.uptimeMillis()
        val launch = launch().get()
        assertEquals(1, launch.findViewById<ViewGroup>(R.id.view_ad_all).childCount)
        assertEquals(100, launch.findViewById<ProgressBar>(R.id.loadingPb).progress)
        assertTrue(SystemClock.uptimeMillis() - start in 8000..8100)
        assertEquals(Paint.UNDERLINE_TEXT_FLAG, launch.findViewById<TextView>(R.id.privacy_policy).paint.flags)
        launch.findViewById<View>(R.id.iv_close).performClick()
        val main = Robolectric.buildActivity(MainActivity::class.java, assertStartedMain(launch)).setup().get()
        assertEquals(1, main.findViewById<ViewGroup>(R.id.frame_ad1).childCount)
    }

    @Test
    fun withNoAdBackIsIgnoredAndTimeoutLeadsOnOnce() {
        AdManager.noFill = true
        ShadowChoreographer.setPaused(true)
        val launch = launch().get()
        ShadowLooper.idleMainLooper(7900, TimeUnit.MILLISECONDS)
        launch.onBackPressed()
        assertFalse(launch.isFinishing)
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
        assertStartedMain(launch)
        ShadowLooper.idleMainLooper(8000, TimeUnit.MILLISECONDS)
        assertNull(shadowOf(launch).nextStartedActivity)
    }

    @Test
    fun onceAdShownTimeoutWaitsAndBackLeadsOn() {
        val launch = launch().get()
        assertNull(shadowOf(launch).nextStartedActivity)
        launch.onBackPressed()
        assertStartedMain(launch)
    }

    @Test
    fun privacyPolicyOpensItsPage() {
        val launch = launch().get()
        launch.findViewById<View>(R.id.privacy_policy).performClick()
        val next = shadowOf(launch).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, next.action)
        assertEquals(Uri.parse(launch.getString(R.string.PRIVACY_URL)), next.data)
    }
}
