/*
 * Callbacks that WebMessageHandler invokes for page messages, plus evaluateJavascript; each one
 * defaults to doing nothing, so implementers override only what they need.
 */
package com.selretor.loco2.web_view

interface WebMessageHandlerDelegate: WebJavascriptEvaluatorDelegate {
    fun spaLoadingFinished() {}
    fun hideLoader() {}
    fun newAssetsAvailable() {}
    fun showLoader(message: String, mode: WebLoaderViewController.Mode) {}
    fun setOverlayTitleBar(visible: Boolean, title: String?) {}
    fun showNotificationsSettings(areNotificationsAllowed: ((value: Boolean) -> Unit)?) {}
}
