package app.sky;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.internal.ads.nn;
import com.melvaro.starlight.R;

// Adapt the hosted banner to the parent RelativeLayout once the ad loads.
// Anchors the AdView and re-anchors the neighboring layout elements so they
// don't overlap the ad area.
public final class AdViewListener extends AdListener {
    public final int kind;
    public final Object owner;
    public final Object target;

    public AdViewListener(AdBannerHost adBannerHost, AdView adView) {
        this.kind = 0;
        this.owner = adBannerHost;
        this.target = adView;
    }

    public AdViewListener(nn delegate, String startupToken) {
        this.kind = 1;
        this.target = delegate;
        this.owner = startupToken;
    }

    @Override
    public final void onAdFailedToLoad(LoadAdError adError) {
        switch (this.kind) {
            case 0:
                super.onAdFailedToLoad(adError);
                String TAG = "Ads";
                Log.e(TAG, "Error loading ad! " + adError);
                break;
            default:
                nn delegate = (nn) this.target;
                delegate.j1(nn.i1(adError), (String) this.owner);
                break;
        }
    }

    @Override
    public void onAdLoaded() {
        RelativeLayout.LayoutParams layoutParams;
        int id;
        int id2;
        switch (this.kind) {
            case 0:
                AdBannerHost adBannerHost = (AdBannerHost) this.owner;
                if (((AdView) this.target).getParent() != null) break; // already placed by an earlier load
                RelativeLayout.LayoutParams layoutParams3 = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams3.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                layoutParams3.addRule(RelativeLayout.ALIGN_PARENT_START);
                layoutParams3.addRule(RelativeLayout.ALIGN_PARENT_END);
                adBannerHost.container.addView((AdView) this.target, layoutParams3);
                View view = adBannerHost.glView;
                RelativeLayout.LayoutParams layoutParams4 = null;
                if (view != null) {
                    id2 = ((AdView) this.target).getId();
                    ViewGroup.LayoutParams layoutParams5 = view.getLayoutParams();
                    if (layoutParams5 instanceof RelativeLayout.LayoutParams) {
                        layoutParams = (RelativeLayout.LayoutParams) layoutParams5;
                    } else {
                        layoutParams = null;
                    }
                    if (layoutParams != null) {
                        layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                        layoutParams.addRule(RelativeLayout.ABOVE, id2);
                    }
                    view.requestLayout();
                }
                View otherView = adBannerHost.activity.findViewById(R.id.star_atlas_btn);
                if (otherView != null) {
                    id = ((AdView) this.target).getId();
                    ViewGroup.LayoutParams layoutParams6 = otherView.getLayoutParams();
                    if (layoutParams6 instanceof RelativeLayout.LayoutParams) {
                        layoutParams4 = (RelativeLayout.LayoutParams) layoutParams6;
                    }
                    if (layoutParams4 != null) {
                        layoutParams4.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                        layoutParams4.addRule(RelativeLayout.ABOVE, id);
                    }
                    otherView.requestLayout();
                    break;
                }
                break;
            default:
                super.onAdLoaded();
                break;
        }
    }
}
