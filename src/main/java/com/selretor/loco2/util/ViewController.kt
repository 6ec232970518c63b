package com.selretor.loco2.util

import android.content.Intent
import android.view.View

interface ViewController {
    val view: View

    /**
     * Does nothing by default; implementers override it only if they handle activity results.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Stub method - implement in child classes as needed
    }
}
