package com.selretor.loco2.debug

import android.net.Uri
import android.view.View
import android.widget.RadioButton
import com.selretor.loco2.databinding.DebugSettingsBinding
import com.selretor.loco2.main.Globals
import com.selretor.loco2.main.MainActivity
import com.selretor.loco2.util.ViewController

class DebugViewController(val globals: Globals, val activity: MainActivity) : ViewController {
    var binding = DebugSettingsBinding.inflate(activity.layoutInflater)
    override val view: View = binding.root

    fun onClose() {
        // Button tags are DebugEndpoint values set in init, so a tag can be compared directly with
        // the stored endpoint.
        val id = binding.radioGroup.checkedRadioButtonId
        val button = binding.radioGroup.findViewById<RadioButton>(id)
        val rootUrl = binding.rootUrlEditText.text.toString()

        // Leaves without saving anything.
        if (globals.debugPreferences == null || globals.currentMpaViewController == null) {
            // we shouldn't get here, but just to be sure...
            return
        }

        // the endpoint or the custom root URI changed
        if (button.tag != globals.debugPreferences!!.endpoint || (button.tag == DebugEndpoint.CUSTOM && rootUrl != globals.debugPreferences!!.rootUri.toString())) {
            // Reached when the endpoint changed, or CUSTOM stays selected and the URL text was
            // edited.
            globals.debugPreferences!!.endpoint = button.tag as DebugEndpoint
            // The URL text is saved for every endpoint, so it is still shown the next time the
            // page opens.
            globals.debugPreferences!!.rootUri = Uri.parse(rootUrl)

            // ensure custom URLs will be allowed
            when (globals.debugPreferences!!.endpoint) {
                // Only a CUSTOM endpoint puts the typed URL in the config's allowed set; any other
                // endpoint removes it.
                DebugEndpoint.CUSTOM -> globals.config.setCustomRootUri(rootUrl)
                else -> globals.config.setCustomRootUri(null)
            }

            // clean the cache and reload the page
            globals.currentMpaViewController!!.webView.clearCache(true)
            // The cache is cleared first so the reload does not show pages cached from the
            // previous root.
            globals.currentMpaViewController!!.webView.reload()
        }
    }

    init {
        setup()
    }

    private fun setup() {
        if (globals.debugPreferences == null) {
            // we shouldn't get here, but just to be sure...
            return
        }

        // set tags
        binding.productionRadioButton.tag = DebugEndpoint.PRODUCTION
        binding.stagingRadioButton.tag = DebugEndpoint.STAGING
        binding.customRadioButton.tag = DebugEndpoint.CUSTOM

        // disable the root-url edit text, unless "custom" is selected
        binding.customRadioButton.setOnCheckedChangeListener { _, isChecked ->
            binding.rootUrlEditText.isEnabled = isChecked
        }

        // restore the previous selected button
        binding.radioGroup.findViewWithTag<RadioButton>(globals.debugPreferences!!.endpoint).isChecked = true
        // Shows defaultRootUri when no URL has been saved.
        binding.rootUrlEditText.setText(globals.debugPreferences!!.rootUri.toString())
        binding.versionCodeValueLabel.text = "185"

        // Clears storage without changing the endpoint; either controller may be absent.
        binding.clearNativeStorageButton.setOnClickListener {
            // clear both SPA & MPA storage to be sure
            globals.currentSpaViewController?.clearNativeStorage()
            globals.currentMpaViewController?.webView?.clearCache(true)
        }
    }
}
