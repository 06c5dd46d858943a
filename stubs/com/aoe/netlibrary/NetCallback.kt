// Replacement for the skin library (not served): what a skin tells the library.
package com.aoe.netlibrary

interface NetCallback {
    fun getType(): String

    fun onApplied()
}
