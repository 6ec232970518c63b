package com.selretor.loco2.util

import android.view.MotionEvent
import android.view.ViewConfiguration

/**
 * Fed with touch events, it fires onTwoFingerDoubleTap for two taps made with two fingers down,
 * the second starting within the platform's double-tap timeout of the first one's end.
 */
abstract class TwoFingerDoubleTapDetector {
    private val timeout = ViewConfiguration.getDoubleTapTimeout().toLong()
    private var fingers = 0
    private var isSecondTap = false
    private var firstTapEndTime: Long? = null

    abstract fun onTwoFingerDoubleTap()

    fun onTouchEvent(event: MotionEvent) {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                fingers = 1
                isSecondTap = firstTapEndTime?.let { event.eventTime - it <= timeout } ?: false
            }
            MotionEvent.ACTION_POINTER_DOWN -> fingers = maxOf(fingers, event.pointerCount)
            MotionEvent.ACTION_UP -> firstTapEndTime = when {
                fingers != 2 -> null
                isSecondTap -> null.also { onTwoFingerDoubleTap() }
                else -> event.eventTime
            }
            MotionEvent.ACTION_CANCEL -> firstTapEndTime = null
        }
    }
}
