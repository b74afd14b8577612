/*
 * A coroutine body that runs ad SDK setup. invoke builds a fresh instance through create and runs
 * invokeSuspend on it, which calls MobileAds.initialize with an AdInitListener for the host.
 * Nothing in it suspends, so it returns Unit right away, and the listener's callback builds the
 * banner later.
 */
package app.sky;

import com.google.android.gms.ads.MobileAds;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

public final class AdsInitContinuation extends SuspendLambda implements Function2<Object, Object, Object> {

    public final AdBannerHost host;

    public AdsInitContinuation(AdBannerHost host, Continuation parent) {
        super(2, parent);
        this.host = host;
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        AdsInitContinuation continuation = (AdsInitContinuation) create(p1, (Continuation) p2);
        Unit done = Unit.INSTANCE;
        continuation.invokeSuspend(done);
        return done;
    }

    @Override
    public final Continuation create(Object value, Continuation<?> parent) {
        return new AdsInitContinuation(host, parent);
    }

    @Override
    public final Object invokeSuspend(Object resume) {
        // Rethrows before any work starts if the value passed in carries a failure.
        ResultKt.throwOnFailure(resume);
        AdBannerHost host = this.host;
        MobileAds.initialize(host.activity, new AdInitListener(host));
        return Unit.INSTANCE;
    }
}
