package app.sky;

import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdView;
import com.melvaro.starlight.MainActivity;

import async.Coroutines;
import async.DispatcherHolder;

// Sets up the AdMob banner that is docked to the bottom of the MainActivity layout.
public final class AdBannerHost {

    public final MainActivity activity;
    public final RelativeLayout container;
    public final SkyView glView;
    public AdView banner;

    public AdBannerHost(MainActivity activity,
                        RelativeLayout container,
                        SkyView glView) {
        this.activity = activity;
        this.container = container;
        this.glView = glView;

        Coroutines.launch(Coroutines.scope(DispatcherHolder.dispatcher), new AdsLaunchContinuation(this, null));
    }
}
