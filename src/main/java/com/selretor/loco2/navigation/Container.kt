/*
 * Hosts at most one child view in a FrameLayout and swaps it only when a different view is set;
 * with autoHide the frame is GONE whenever it holds no view.
 */
package com.selretor.loco2.navigation

import android.view.View
import android.widget.FrameLayout

class Container(
    private val layout: FrameLayout,
    private val autoHide: Boolean
) {
    private val currentView: View?
        get() = if (layout.childCount > 0) layout.getChildAt(0) else null

    fun setView(view: View?) {
        // Skipping an unchanged view avoids detaching and re-adding it.
        if (view != currentView) changeView(view)
        adjustVisibility()
    }

    private fun changeView(view: View?) {
        layout.removeAllViews()
        if (view != null) layout.addView(view)
    }

    private fun adjustVisibility() {
        if (autoHide) layout.visibility = if (currentView != null) View.VISIBLE else View.GONE
    }
}
