// Stand-in for the SDK start-up (not rebuilt): logs that it was started.
package startup

import android.content.Context
import android.util.Log

object AppStartup {
    fun initialize(context: Context) {
        Log.i("AppStartup", "initialize ${context.packageName}")
    }
}
