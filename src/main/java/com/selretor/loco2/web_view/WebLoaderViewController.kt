/*
 * Drives a loader overlay that fades in and out and switches between a pulsating logo with text
 * and a plain progress bar. show and hide only record the wanted state in shouldBeVisible.
 * toggleVisible then runs at most one fade at a time and, when that fade ends, checks again, so a
 * request made mid-fade is still carried out. visible counts the view as shown only when it is
 * VISIBLE and fully opaque.
 */
package com.selretor.loco2.web_view

import android.animation.Animator
import android.animation.AnimatorInflater
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import com.selretor.loco2.R
import com.selretor.loco2.util.FontHelper
import com.selretor.loco2.util.ViewController

class WebLoaderViewController(override val view: View) : ViewController {
    companion object {
        const val SHOW_DURATION = 200L
        const val HIDE_DURATION = 200L
    }

    enum class Mode { PULSATING, SIMPLE }

    private val progressBar: ProgressBar = view.findViewById(R.id.progressBar)
    private val loaderLogo: View = view.findViewById(R.id.loaderLogo)
    private val textView: TextView = view.findViewById(R.id.textView)

    private val pulsatingAnimator: Animator =
        AnimatorInflater.loadAnimator(view.context, R.animator.pulsating_loader)

    /**
     * True while a fade runs, so that a second fade cannot start on top of it.
     */
    private var busy = false
    /**
     * The state most recently asked for by show or hide; toggleVisible compares it with visible.
     */
    private var shouldBeVisible = true

    var message: CharSequence?
        get() = textView.text
        set(value) {
            textView.text = value
        }

    var mode: Mode = Mode.SIMPLE
        set(value) {
            field = value
            updateMode()
        }

    val visible: Boolean
        get() = view.visibility == View.VISIBLE && view.alpha == 1F

    init {
        textView.typeface = FontHelper.getTypeface(view.context, FontHelper.GEORAMA_SEMI_BOLD)
    }

    fun show() {
        shouldBeVisible = true
        toggleVisible()
    }

    fun hide() {
        shouldBeVisible = false
        toggleVisible()
    }

    private fun doShow(completion: () -> Unit) {
        val listener = object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator) {
                view.visibility = View.VISIBLE
            }

            override fun onAnimationEnd(animation: Animator) {
                completion()
            }
        }

        AnimatorSet().also {
            // The duration scales with the distance left to fade: from alpha 0.5 it is (1 - 0.5) *
            // 200 = 100 ms, and from 0 it is the full 200 ms.
            it.duration = ((1F - view.alpha) * SHOW_DURATION.toFloat()).toLong()
            it.play(ObjectAnimator.ofFloat(view, "alpha", view.alpha, 1F))
            it.addListener(listener)
            it.start()
        }
    }

    private fun doHide(completion: () -> Unit) {
        val listener = object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                // The view is set to GONE only after the fade ends, so it keeps drawing while it
                // fades out.
                view.visibility = View.GONE
                completion()
            }
        }

        AnimatorSet().also {
            it.duration = HIDE_DURATION
            // Starting the fade at 1 matches the real alpha, because doHide runs only when
            // visible, which needs alpha to be exactly 1.
            it.play(ObjectAnimator.ofFloat(view, "alpha", 1F, 0F))
            it.addListener(listener)
            it.start()
        }
    }

    private fun toggleVisible() {
        if (busy) {
            return
        }

        busy = true

        // Runs after each fade ends: it clears busy and re-checks, so a show or hide called during
        // the fade is applied next.
        val function: () -> Unit = {
            busy = false
            toggleVisible()
        }

        if (shouldBeVisible && !visible) {
            doShow(function)
        } else if (visible && !shouldBeVisible) {
            doHide(function)
        } else {
            // The view is already in the wanted state, so there is nothing to animate and busy is
            // released at once.
            busy = false
        }
    }

    private fun updateMode() {
        loaderLogo.visibility = if (mode == Mode.PULSATING) View.VISIBLE else View.GONE
        textView.visibility = if (mode == Mode.PULSATING) View.VISIBLE else View.GONE
        progressBar.visibility = if (mode == Mode.SIMPLE) View.VISIBLE else View.GONE

        if (mode == Mode.PULSATING) {
            // This check stops the pulse from restarting when PULSATING is set again while it is
            // already running.
            if (!pulsatingAnimator.isRunning) {
                pulsatingAnimator.setTarget(loaderLogo)
                pulsatingAnimator.start()
            }
        } else {
            pulsatingAnimator.cancel()
        }
    }
}
