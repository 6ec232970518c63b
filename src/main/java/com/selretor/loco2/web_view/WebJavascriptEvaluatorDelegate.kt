/*
 * Runs JavaScript with an optional result callback; the default does nothing.
 */
package com.selretor.loco2.web_view

interface WebJavascriptEvaluatorDelegate {
    fun evaluateJavascript(script: String, resultCallback: ((String) -> Unit)? = null) {}
}
