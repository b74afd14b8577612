package app.sky;

import com.google.android.gms.ads.MobileAds;

import continuation.Resumable;
import core.Empty;
import coroutine.SuspendBlock;
import fn.BinaryCall;
import util.FontMetrics;

public final class AdsInitContinuation extends SuspendBlock implements BinaryCall {

    public final AdBannerHost host;

    public AdsInitContinuation(AdBannerHost host, Resumable parent) {
        super(parent);
        this.host = host;
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        AdsInitContinuation continuation = (AdsInitContinuation) create((Resumable) p2, p1);
        Empty done = Empty.INSTANCE;
        continuation.invokeSuspend(done);
        return done;
    }

    @Override
    public final Resumable create(Resumable parent, Object value) {
        return new AdsInitContinuation(host, parent);
    }

    @Override
    public final Object invokeSuspend(Object resume) {
        FontMetrics.checkResult(resume);
        AdBannerHost host = this.host;
        MobileAds.initialize(host.activity, new AdInitListener(host));
        return Empty.INSTANCE;
    }
}
