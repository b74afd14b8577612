// Plain stand-in of an internal class of the Google Mobile Ads SDK for running under Robolectric.
package com.google.android.gms.internal.ads;

import com.google.android.gms.ads.LoadAdError;

public class nn {
    public static Object i1(LoadAdError error) {
        return error;
    }

    public void j1(Object error, String token) {
    }
}
