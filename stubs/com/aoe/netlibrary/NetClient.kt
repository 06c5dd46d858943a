// Replacement for the skin library (not served): registers the skin's callback for SkinHelper.
package com.aoe.netlibrary

import android.content.Context

class NetClient(context: Context, callback: NetCallback, pack: String, action: String) {
    init {
        SkinHelper.callback = callback
    }
}
