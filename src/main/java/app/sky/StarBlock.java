/*
 * A preallocated block of 2048 StarRecord objects with short count and firstIndex fields; INSTANCE
 * creates one lazily on first access.
 */
package app.sky;

import kotlin.Lazy;
import kotlin.LazyKt;

public final class StarBlock {
    public short count;
    public short firstIndex;
    public final StarRecord[] stars = new StarRecord[2048];

    public StarBlock() {
        for (int i = 0; i < 2048; i++) {
            stars[i] = new StarRecord();
        }
    }

    public static final Lazy INSTANCE = LazyKt.lazy(new ProviderFactory(1));
}
