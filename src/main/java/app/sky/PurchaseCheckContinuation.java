/*
 * Coroutine body that applies the result of a purchase check to MainActivity and records when the
 * check ran. When adsRemoved is true, it stores ads_removed, takes the banner out of the ad host's
 * container, re-anchors the GL view and the star-atlas button to the parent's bottom, and hides
 * the bottom button. Otherwise, it shows the bottom button and loads a fresh ad into any existing
 * banner. Both paths then write last_purchase_check. It has no suspension points, so it runs
 * straight through in one call.
 */
package app.sky;

import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import kotlin.coroutines.Continuation;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.BaseAdView;
import com.melvaro.starlight.MainActivity;
import com.melvaro.starlight.R;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

public final class PurchaseCheckContinuation extends SuspendLambda implements Function2<Object, Object, Object> {
    public final boolean adsRemoved;
    public final SharedPreferences preferences;
    public final MainActivity activity;

    public PurchaseCheckContinuation(boolean z, SharedPreferences sharedPreferences, MainActivity mainActivity, Continuation callback) {
        super(2, callback);
        this.adsRemoved = z;
        this.preferences = sharedPreferences;
        this.activity = mainActivity;
    }

    @Override
    public final Continuation create(Object obj, Continuation<?> callback) {
        return new PurchaseCheckContinuation(this.adsRemoved, this.preferences, this.activity, callback);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // Each call runs a new copy and returns Unit itself, whatever invokeSuspend returned.
        PurchaseCheckContinuation continuation = (PurchaseCheckContinuation) create(obj, (Continuation) obj2);
        Unit unit = Unit.INSTANCE;
        continuation.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        // Rethrows a failed resume result before any preference or view is touched.
        ResultKt.throwOnFailure(obj);
        if (this.adsRemoved) {
            SharedPreferences.Editor editorEdit = this.preferences.edit();
            editorEdit.putBoolean("ads_removed", true);
            // apply writes the change to disk asynchronously, but later reads in this process see
            // it immediately.
            editorEdit.apply();
            AdBannerHost adHost = this.activity.adManager;
            if (adHost != null) {
                adHost.container.removeView(adHost.banner);
                View glView = adHost.glView;
                if (glView != null) {
                    ViewGroup.LayoutParams layoutParams = glView.getLayoutParams();
                    RelativeLayout.LayoutParams relativeParams;
                    // Params that are not RelativeLayout params are left alone, but the view is
                    // still laid out again.
                    if (layoutParams instanceof RelativeLayout.LayoutParams) {
                        relativeParams = (RelativeLayout.LayoutParams) layoutParams;
                    } else {
                        relativeParams = null;
                    }
                    if (relativeParams != null) {
                        // Rule 2 is RelativeLayout.ABOVE and rule 12 is ALIGN_PARENT_BOTTOM: the
                        // view stops sitting above the banner and attaches to the parent's bottom
                        // edge.
                        relativeParams.removeRule(2);
                        relativeParams.addRule(12);
                    }
                    // Changing rules on existing params does not trigger a layout, so one is
                    // requested explicitly.
                    glView.requestLayout();
                }
                // Applies the same re-anchoring to the star atlas button, found through the ad
                // host's activity.
                View atlasButton = adHost.activity.findViewById(R.id.star_atlas_btn);
                if (atlasButton != null) {
                    ViewGroup.LayoutParams layoutParams = atlasButton.getLayoutParams();
                    RelativeLayout.LayoutParams relativeParams;
                    if (layoutParams instanceof RelativeLayout.LayoutParams) {
                        relativeParams = (RelativeLayout.LayoutParams) layoutParams;
                    } else {
                        relativeParams = null;
                    }
                    if (relativeParams != null) {
                        relativeParams.removeRule(2);
                        relativeParams.addRule(12);
                    }
                    atlasButton.requestLayout();
                }
                // With banner cleared, the non-removed branch on later checks finds it null and
                // loads nothing.
                adHost.banner = null;
            }
            ImageView imageView = this.activity.bottomButton;
            if (imageView != null) {
                // 4 is View.INVISIBLE: the button keeps its layout space but is not drawn.
                imageView.setVisibility(4);
            }
        } else {
            ImageView imageView2 = this.activity.bottomButton;
            if (imageView2 != null) {
                // 0 is View.VISIBLE.
                imageView2.setVisibility(0);
            }
            AdBannerHost adHost2 = this.activity.adManager;
            if (adHost2 != null) {
                BaseAdView baseAdView = adHost2.banner;
                if (baseAdView != null) {
                    // A new AdRequest is built on each check that finds ads not removed.
                    baseAdView.loadAd(new AdRequest.Builder().build());
                }
            }
        }
        // This runs on both branches, so the timestamp marks every completed check, not only
        // purchases.
        long currentTimeMillis = System.currentTimeMillis();
        SharedPreferences.Editor editorEdit2 = this.preferences.edit();
        editorEdit2.putLong("last_purchase_check", currentTimeMillis);
        editorEdit2.apply();
        return Unit.INSTANCE;
    }
}
