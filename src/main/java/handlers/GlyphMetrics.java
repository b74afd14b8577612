/*
 * Flow collector for the ads-removed state. Each non-null value starts a PrefsSetup run with the
 * stored preferences and activity.
 */
package handlers;

import android.content.SharedPreferences;

import com.melvaro.starlight.MainActivity;

import app.sky.PrefsSetup;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlinx.coroutines.flow.FlowCollector;

// Collects the purchase manager's ads-removed state and applies each known value.
public final class GlyphMetrics implements FlowCollector<Boolean> {

    public final SharedPreferences preferences;
    public final int kind;
    public final MainActivity activity;

    public GlyphMetrics(SharedPreferences preferences, int kind, MainActivity activity) {
        this.preferences = preferences;
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public Object emit(Boolean value, Continuation<? super Unit> continuation) {
        // null means the store has not answered yet.
        if (value == null) return Unit.INSTANCE;
        // Returning run's result passes any suspension back to the flow, which waits for the run
        // before sending the next value.
        return new PrefsSetup(value, preferences, activity).run(continuation);
    }
}
