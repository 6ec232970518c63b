// Stand-in for the AnimateHorizontalProgressBar widget (not served): a horizontal ProgressBar
// whose progress animates over the set duration, telling its listener at the start and the end.
package com.daasuu.ahp

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.widget.ProgressBar

class AnimateHorizontalProgressBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ProgressBar(context, attrs, android.R.attr.progressBarStyleHorizontal) {

    interface AnimateProgressListener {
        fun onAnimationStart(progress: Int, max: Int)
        fun onAnimationEnd(progress: Int, max: Int)
    }

    private var animDuration = 0L
    private var listener: AnimateProgressListener? = null
    private var animator: Animator? = null

    fun setAnimDuration(duration: Long) {
        animDuration = duration
    }

    fun setAnimateProgressListener(listener: AnimateProgressListener?) {
        this.listener = listener
    }

    fun setProgressWithAnim(progress: Int) {
        cancelAnimation()
        animator = ObjectAnimator.ofInt(this, "progress", getProgress(), progress).apply {
            duration = animDuration
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationStart(animation: Animator) {
                    listener?.onAnimationStart(progress, max)
                }

                override fun onAnimationEnd(animation: Animator) {
                    listener?.onAnimationEnd(progress, max)
                }
            })
            start()
        }
    }

    /** A cancelled animation tells its listener nothing. */
    fun cancelAnimation() {
        animator?.removeAllListeners()
        animator?.cancel()
        animator = null
    }
}
