// Plain stand-in of the store's billing service for running under Robolectric.
package com.android.billingclient.api;

import org.json.JSONObject;

public class Purchase {
    public final JSONObject c;

    /**
     * Takes an already parsed JSONObject and no signature, unlike the Play Billing Library's
     * Purchase, which parses a JSON string.
     */
    public Purchase(JSONObject json) {
        this.c = json;
    }
}
