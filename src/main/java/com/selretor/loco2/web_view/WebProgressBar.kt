/*
 * Wraps a horizontal progress bar so progress animates when it rises and jumps straight down when
 * it falls. The bar is shown when an animation starts, and hidden and reset when an animation ends
 * at the maximum.
 */
package com.selretor.loco2.web_view

import android.view.View
import com.daasuu.ahp.AnimateHorizontalProgressBar

class WebProgressBar(private val widget: AnimateHorizontalProgressBar) :
    AnimateHorizontalProgressBar.AnimateProgressListener {
    init {
        widget.setAnimDuration(600)
        widget.setAnimateProgressListener(this)
    }

    fun setProgress(progress: Int) {
        widget.cancelAnimation()
        if (progress > widget.progress) {
            widget.setProgressWithAnim(progress)
        } else {
            widget.setProgress(progress)
        }
    }

    override fun onAnimationStart(progress: Int, max: Int) {
        widget.visibility = View.VISIBLE
    }

    override fun onAnimationEnd(progress: Int, max: Int) {
        // Hiding is tied to a finished animation, so a direct drop back to a lower value never
        // hides the bar.
        if (progress == max) {
            widget.visibility = View.GONE
            widget.setProgress(0)
        }
    }
}
