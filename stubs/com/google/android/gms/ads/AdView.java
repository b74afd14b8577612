// Plain stand-in of the Google Mobile Ads SDK for running under Robolectric.
package com.google.android.gms.ads;

import android.content.Context;

public class AdView extends BaseAdView {
    public AdView(Context context) {
        super(context);
    }
}
