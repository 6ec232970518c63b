/*
 * Implements p.b: on success it merges deep-link parameters into the shared params map, stores it
 * as JSON through the weakly held Context and hands it to AppsFlyerLib.access$6600; on error it
 * stores the map unchanged and reports a failure.
 */
package com.appsflyer;

import android.content.Context;

import java.lang.ref.WeakReference;
import java.util.Map;

import org.json.JSONObject;

final class AppsFlyerLib$2 implements p.b {
    private AppsFlyerLib appsFlyerLib;
    private Map params;
    private WeakReference contextRef;

    AppsFlyerLib$2(AppsFlyerLib appsFlyerLib, Map params, WeakReference contextRef) {
        this.appsFlyerLib = appsFlyerLib;
        this.params = params;
        this.contextRef = contextRef;
    }

    @Override
    public final void ˊ(Map<String, String> deeplinkParams) {
        // Callback values overwrite existing keys; {a=1} merged with {a=2, b=3} becomes {a=2,
        // b=3}.
        for (String key : deeplinkParams.keySet()) {
            this.params.put(key, deeplinkParams.get(key));
        }
        saveDeeplinkAttribution(this.params);
        AppsFlyerLib.access$6600(this.params);
    }

    @Override
    public final void ॱ(String errorString) {
        // With no listener set, nothing is saved or reported.
        if (AppsFlyerLib.ˋॱ != null) {
            saveDeeplinkAttribution(this.params);
            AppsFlyerLib.ˋॱ.onAttributionFailure(errorString);
        }
    }

    // Hands the parameters as JSON to AppsFlyerLib under "deeplinkAttribution" while the context is alive.
    private void saveDeeplinkAttribution(Map<String, String> deeplinkParams) {
        // Saving is skipped once the Context has been garbage-collected.
        if (this.contextRef.get() != null) {
            String json = new JSONObject(deeplinkParams).toString();
            AppsFlyerLib.access$6200((Context) this.contextRef.get(), "deeplinkAttribution", json);
        }
    }
}
