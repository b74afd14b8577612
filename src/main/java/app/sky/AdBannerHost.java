/*
 * Holds the activity, layout and GL view that the banner code needs, plus the banner once it is
 * built. The constructor starts ad setup straight away in a coroutine on the IO dispatcher and
 * hands this host to AdsInitializer, so the caller gets the object back before setup finishes.
 */
package app.sky;

import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdView;
import com.melvaro.starlight.MainActivity;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;

// Sets up the AdMob banner that is docked to the bottom of the MainActivity layout.
public final class AdBannerHost {

    public final MainActivity activity;
    public final RelativeLayout container;
    public final StarGLSurfaceView glView;
    /**
     * Stays null until AdInitListener builds the banner and stores it here.
     */
    public AdView banner;

    public AdBannerHost(MainActivity activity,
                        RelativeLayout container,
                        StarGLSurfaceView glView) {
        this.activity = activity;
        this.container = container;
        this.glView = glView;

        BuildersKt.launch(CoroutineScopeKt.CoroutineScope(Dispatchers.getIO()), EmptyCoroutineContext.INSTANCE,
                CoroutineStart.DEFAULT, (scope, completion) -> new AdsInitializer(this).run(completion));
    }
}
