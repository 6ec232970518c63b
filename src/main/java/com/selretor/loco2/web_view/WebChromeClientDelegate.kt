/*
 * Optional callback for page load progress; the default does nothing.
 */
package com.selretor.loco2.web_view

interface WebChromeClientDelegate {
    fun onProgressChanged(newProgress: Int) {}
}
