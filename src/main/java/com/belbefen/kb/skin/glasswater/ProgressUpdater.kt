/*
 * Writes each integer frame of a ValueAnimator into a ProgressBar, so the animator drives its
 * progress.
 */
package com.belbefen.kb.skin.glasswater

import android.animation.ValueAnimator
import android.widget.ProgressBar

internal class ProgressUpdater(private val target: ProgressBar) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator?) {
        target.progress = animation?.animatedValue as Int
    }
}
