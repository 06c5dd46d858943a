// Stand-in for the analytics SDK (not rebuilt): logs each screen's resume and pause.
package tracking

import android.app.Activity
import android.util.Log

object SessionTracker {
    fun onResume(activity: Activity) {
        Log.i("SessionTracker", "resume ${activity.javaClass.simpleName}")
    }

    fun onPause(activity: Activity) {
        Log.i("SessionTracker", "pause ${activity.javaClass.simpleName}")
    }
}
