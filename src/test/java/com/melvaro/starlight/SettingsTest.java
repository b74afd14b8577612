/*
 * Robolectric tests of SettingsActivity's two ways to close. The toolbar's navigation button
 * finishes with RESULT_CANCELED, and the single "Remove Ads" row finishes with RESULT_OK, the
 * result MainActivityTest feeds back to MainActivity.
 */
package com.melvaro.starlight;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private static SettingsActivity start() {
        return Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    @Test
    public void toolbarNavigationClosesWithoutResult() {
        SettingsActivity a = start();
        ViewGroup toolbar = a.findViewById(R.id.toolbar);
        View nav = null;
        // The navigation button is taken to be the toolbar's ImageButton child; if there are
        // several, the last one is used.
        for (int i = 0; i < toolbar.getChildCount(); i++)
            if (toolbar.getChildAt(i) instanceof ImageButton) nav = toolbar.getChildAt(i);
        assertFalse(a.isFinishing());
        nav.performClick();
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
    }

    @Test
    public void removeAdsRowClickReturnsOk() {
        SettingsActivity a = start();
        RecyclerView list = a.findViewById(R.id.settings_list);
        // A RecyclerView only creates its row views during layout, so it is measured and laid out
        // at 480×800 before its children are counted.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        assertEquals(1, list.getChildCount());
        View row = list.getChildAt(0);
        assertEquals("Remove Ads", ((TextView) row.findViewById(R.id.item_title)).getText().toString());
        assertFalse(a.isFinishing());
        row.performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertTrue(a.isFinishing());
    }
}
