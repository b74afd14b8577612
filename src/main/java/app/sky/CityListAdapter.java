/*
 * A RecyclerView adapter for a mixed list of CountryHeader and CityItem rows held in items.
 * getItemViewType maps each row to 0 or 1, onCreateViewHolder inflates the header or city layout
 * for that type, and onBindViewHolder writes the country or city name into the row's text view.
 */
package app.sky;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melvaro.starlight.R;

import java.util.ArrayList;

import kotlin.NoWhenBranchMatchedException;

public final class CityListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * A raw list of HeaderBase rows in display order; any other element type makes type lookup and
     * binding throw, and edits appear only after the adapter is notified.
     */
    public final ArrayList items = new ArrayList();

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        HeaderBase item = (HeaderBase) items.get(position);
        if (item instanceof CountryHeader) {
            return 0;
        }
        if (item instanceof CityItem) {
            return 1;
        }
        // Any other HeaderBase subtype fails here instead of getting a default view.
        throw new NoWhenBranchMatchedException();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        HeaderBase item = (HeaderBase) items.get(position);
        if (item instanceof CountryHeader) {
            HeaderViewHolder headerHolder = (HeaderViewHolder) holder;
            CountryHeader country = (CountryHeader) item;
            // The text view is looked up on every bind, because the holders keep no view
            // references.
            TextView textView = headerHolder.itemView.findViewById(R.id.meshRadiosity);
            textView.setText(country.country);
            return;
        }
        if (item instanceof CityItem) {
            CityViewHolder cityHolder = (CityViewHolder) holder;
            City city = ((CityItem) item).city;
            TextView tv = cityHolder.itemView.findViewById(R.id.lockSearch);
            tv.setText(city.name);
            return;
        }
        throw new NoWhenBranchMatchedException();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only 0 gets the header layout; every other value, 1 included, gets the city layout.
        if (viewType == 0) {
            View view = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.list_item_header, parent, false);
            return new HeaderViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.list_item_city, parent, false);
            return new CityViewHolder(view);
        }
    }
}
