/*
 * One listener class serves two cases, chosen by the constructor. Kind 0 serves the host's banner:
 * a load error is logged under the "Ads" tag, and a successful load places the banner at the
 * bottom of the container and moves the GL view and the star_atlas_btn view to sit above it. Kind
 * 1 pairs a delegate with a string: failures go to the delegate, and loads fall through to the
 * base listener.
 */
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
    /**
     * Is 0 or 1; it selects the branch each callback takes and how owner and target are cast.
     */
    public final int kind;
    /**
     * For kind 0, owner is the AdBannerHost and target is the AdView; for kind 1, target is the
     * delegate and owner is the string.
     */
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
                // The error is converted by the delegate class's static helper and passed on
                // together with the string kept in owner.
                delegate.j1(nn.i1(adError), (String) this.owner);
                break;
        }
    }

    @Override
    public void onAdLoaded() {
        RelativeLayout.LayoutParams skyParams;
        int buttonAnchorId;
        int skyAnchorId;
        switch (this.kind) {
            case 0:
                AdBannerHost adBannerHost = (AdBannerHost) this.owner;
                if (((AdView) this.target).getParent() != null) break; // already placed by an earlier load
                // Full width and wrapped height, pinned to the bottom and to both the start and
                // end edges, so the banner spans the container's bottom edge.
                RelativeLayout.LayoutParams bannerParams = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                bannerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                bannerParams.addRule(RelativeLayout.ALIGN_PARENT_START);
                bannerParams.addRule(RelativeLayout.ALIGN_PARENT_END);
                // A second addView on a view that already has a parent would throw, which is why
                // the parent check above returns early.
                adBannerHost.container.addView((AdView) this.target, bannerParams);
                View skyView = adBannerHost.glView;
                RelativeLayout.LayoutParams buttonParams = null;
                if (skyView != null) {
                    // ABOVE anchors to the banner's id, so the id has to be set before this point;
                    // AdInitListener sets it.
                    skyAnchorId = ((AdView) this.target).getId();
                    ViewGroup.LayoutParams skyLayoutParams = skyView.getLayoutParams();
                    if (skyLayoutParams instanceof RelativeLayout.LayoutParams) {
                        skyParams = (RelativeLayout.LayoutParams) skyLayoutParams;
                    } else {
                        skyParams = null;
                    }
                    // If the GL view's params are not RelativeLayout params, its rules stay
                    // unchanged, yet a layout pass is still requested.
                    if (skyParams != null) {
                        // Dropping ALIGN_PARENT_BOTTOM stops the view from staying pinned behind
                        // the banner; ABOVE then ends it at the banner's top edge.
                        skyParams.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                        skyParams.addRule(RelativeLayout.ABOVE, skyAnchorId);
                    }
                    skyView.requestLayout();
                }
                View settingsButton = adBannerHost.activity.findViewById(R.id.star_atlas_btn);
                if (settingsButton != null) {
                    buttonAnchorId = ((AdView) this.target).getId();
                    ViewGroup.LayoutParams buttonLayoutParams = settingsButton.getLayoutParams();
                    if (buttonLayoutParams instanceof RelativeLayout.LayoutParams) {
                        buttonParams = (RelativeLayout.LayoutParams) buttonLayoutParams;
                    }
                    if (buttonParams != null) {
                        // This repeats the GL view's re-anchoring, so the button sits just above
                        // the banner rather than under it.
                        buttonParams.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                        buttonParams.addRule(RelativeLayout.ABOVE, buttonAnchorId);
                    }
                    settingsButton.requestLayout();
                    break;
                }
                break;
            default:
                super.onAdLoaded();
                break;
        }
    }
}
