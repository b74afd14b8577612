/*
 * Live filter for the city list. Every text change rebuilds the rows from the full allCities list
 * through buildRows and swaps them into the existing adapter's items, then signals a full data
 * change.
 */
package search;

import androidx.appcompat.widget.SearchView;

import com.melvaro.starlight.CityListActivity;

import java.util.ArrayList;

/**
 * Refills the city list's rows with the cities that match the query as it is typed.
 */
public final class SearchQueryListener implements SearchView.OnQueryTextListener {
    public final CityListActivity activity;
    public final int kind;

    public SearchQueryListener(CityListActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final boolean onQueryTextSubmit(String query) {
        // Returning false leaves submit to the SearchView's default handling, since filtering
        // already ran on each change.
        return false;
    }

    @Override
    public final boolean onQueryTextChange(String query) {
        // The whole city list is passed each time, so both narrowing and widening the query work,
        // and an empty query brings every row back.
        ArrayList rows = CityListActivity.buildRows(query, activity.allCities);
        activity.adapter.items.clear();
        activity.adapter.items.addAll(rows);
        activity.adapter.notifyDataSetChanged();
        return true;
    }
}
