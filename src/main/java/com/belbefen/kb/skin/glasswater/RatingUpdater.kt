package com.belbefen.kb.skin.glasswater

import android.animation.ValueAnimator
import android.view.View
import android.widget.ImageView
import android.widget.RatingBar

internal class RatingUpdater(private val target: RatingBar,private val finger:ImageView) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator?) {
        target.progress = animation?.animatedValue as Int
        // Hides the finger once the bar is full and its slide ends.
        if (animation?.animatedFraction == 1f) finger.visibility=View.INVISIBLE
    }
}
