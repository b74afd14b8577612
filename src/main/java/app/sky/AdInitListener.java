package app.sky;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.melvaro.starlight.R;

// Called once MobileAds has finished initializing — builds the banner and hands it to the host.
public final class AdInitListener implements OnInitializationCompleteListener {

    public final AdBannerHost host;

    public AdInitListener(AdBannerHost host) {
        this.host = host;
    }

    @Override
    public void onInitializationComplete(InitializationStatus initializationStatus) {
        AdBannerHost host = this.host;
        AdView banner = new AdView(host.activity);
        banner.setId(R.id.banner_ad_id);
        banner.setAdSize(AdSize.BANNER);
        banner.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        banner.setAdListener(new AdViewListener(host, banner));
        host.banner = banner;
    }
}
