/*
 * Builds a standard-size AdView when ad setup completes, gives it a fixed id and an AdViewListener
 * bound to the host, and stores it in host.banner; an ad request is sent only if the purchase
 * state already reads FALSE.
 */
package app.sky;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.melvaro.starlight.R;

import billing.SkyObject;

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
        // AdViewListener anchors the GL view and star_atlas_btn ABOVE this id, so it must be set
        // before the banner is added to the layout.
        banner.setId(R.id.banner_ad_id);
        banner.setAdSize(AdSize.BANNER);
        banner.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        banner.setAdListener(new AdViewListener(host, banner));
        host.banner = banner;
        // The purchase check may have answered first: then load now if ads are known not removed.
        SkyObject manager = host.activity.purchaseManager;
        // Only an explicit FALSE loads; a null value (no answer yet) or TRUE leaves the banner
        // unloaded here, and Boolean.FALSE.equals tolerates the null.
        if (manager != null && Boolean.FALSE.equals(manager.adsRemoved.getValue())) {
            banner.loadAd(new AdRequest.Builder().build());
        }
    }
}
