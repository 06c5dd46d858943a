// Stand-in for the ad service's SDK (not rebuilt): shows a plain block with the word Ad in place of an ad.
package ads

import admodel.AdData
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

class AdManager {
    private var listener: AdEventListener? = null
    private var slot = ""
    private var shown: View? = null

    fun setListener(listener: AdEventListener) {
        this.listener = listener
    }

    fun load(slot: String): AdManager {
        this.slot = slot
        return this
    }

    /** Shows one placeholder ad in the container, in place of the one it showed before. */
    fun showIn(container: View) {
        destroyShown()
        val data = AdData(slot)
        if (noFill) {
            listener?.onAdFailed(container, data, "NO_FILL", "no ad to show")
            return
        }
        val ad = TextView(container.context)
        ad.text = "Ad"
        ad.gravity = Gravity.CENTER
        ad.setTextColor(Color.WHITE)
        ad.setBackgroundColor(Color.rgb(0, 105, 92))
        (container as ViewGroup).addView(ad, ViewGroup.LayoutParams.MATCH_PARENT, 200)
        shown = ad
        listener?.onAdLoaded(ad, data)
        listener?.onAdShown(ad, data)
    }

    fun destroy() {
        destroyShown()
        listener = null
    }

    private fun destroyShown() {
        (shown?.parent as? ViewGroup)?.removeView(shown)
        shown = null
    }

    companion object {
        /** Set by a test to answer every ad with no fill. */
        var noFill = false
    }
}
