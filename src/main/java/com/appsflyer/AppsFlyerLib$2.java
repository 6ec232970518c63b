package com.appsflyer;

import android.content.Context;

import java.lang.ref.WeakReference;
import java.util.Map;

import org.json.JSONObject;

final class AppsFlyerLib$2 implements p.b {
    private AppsFlyerLib ˏ;
    private Map ॱ;
    private WeakReference ˊ;

    AppsFlyerLib$2(AppsFlyerLib appsFlyerLib, Map map, WeakReference contextRef) {
        this.ˏ = appsFlyerLib;
        this.ॱ = map;
        this.ˊ = contextRef;
    }

    @Override
    public final void ˊ(Map<String, String> deeplinkParams) {
        // Incoming values overwrite entries with the same key, and the map given to the
        // constructor is changed in place.
        for (String key : deeplinkParams.keySet()) {
            this.ॱ.put(key, deeplinkParams.get(key));
        }
        ˎ(this.ॱ);
        AppsFlyerLib.access$6600(this.ॱ);
    }

    @Override
    public final void ॱ(String errorString) {
        // Without a listener nothing is stored; otherwise the map is saved without any callback
        // parameters before the failure is reported.
        if (AppsFlyerLib.ˋॱ != null) {
            ˎ(this.ॱ);
            AppsFlyerLib.ˋॱ.onAttributionFailure(errorString);
        }
    }

    // Hands the parameters as JSON to AppsFlyerLib under "deeplinkAttribution" while the context is alive.
    private void ˎ(Map<String, String> deeplinkParams) {
        if (this.ˊ.get() != null) {
            String json = new JSONObject(deeplinkParams).toString();
            AppsFlyerLib.access$6200((Context) this.ˊ.get(), "deeplinkAttribution", json);
        }
    }
}
