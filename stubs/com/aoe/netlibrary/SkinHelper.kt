// Replacement for the skin library (not served): hands this skin to the keyboard app and opens market pages.
package com.aoe.netlibrary

import android.content.Context
import android.content.Intent
import android.net.Uri

object SkinHelper {
    internal var callback: NetCallback? = null

    /**
     * Returns how many activities of pack answer action; when apply is set and one does, starts it
     * with this skin's package and type, then tells the callback.
     */
    fun applySkin(context: Context, apply: Boolean, pack: String, action: String): Int {
        val intent = Intent(action).setPackage(pack)
        val count = context.packageManager.queryIntentActivities(intent, 0).size
        if (apply && count > 0) {
            context.startActivity(intent.putExtra("skin", context.packageName).putExtra("type", callback?.getType()))
            callback?.onApplied()
        }
        return count
    }

    /** A VIEW intent on pack's market page, or null when no installed app opens it. */
    fun getMarketIntent(context: Context, pack: String): Intent? {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$pack"))
        return if (intent.resolveActivity(context.packageManager) != null) intent else null
    }

    /** True the first time on this install, false after. */
    fun shouldShowRating(context: Context): Boolean {
        val prefs = context.getSharedPreferences("skin_helper", Context.MODE_PRIVATE)
        if (prefs.getBoolean("rating_asked", false)) return false
        prefs.edit().putBoolean("rating_asked", true).apply()
        return true
    }
}
