// Stand-in for the ad service's SDK (not rebuilt): the events of an ad.
package ads

import admodel.AdData
import android.view.View

interface AdEventListener {
    fun onAdLoaded(view: View, adData: AdData)
    fun onAdFailed(view: View, adData: AdData, error: Any, errorMessage: String)
    fun onAdShown(view: View, adData: AdData)
    fun onAdClicked(view: View, adData: AdData)
    fun onAdClosed(view: View, adData: AdData)
    fun onAdSkipped(view: View, adData: AdData)
}
