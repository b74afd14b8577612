/*
 * Caches the title and icon views of an item_setting row and installs the click listener that
 * reports the row's item to the adapter's handler.
 */
package app.sky;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvaro.starlight.R;

import androidx.recyclerview.widget.RecyclerView;

public final class RemoveAdsViewHolder extends RecyclerView.ViewHolder {
    public final TextView title;
    public final ImageView icon;

    public RemoveAdsViewHolder(RemoveAdsAdapter adapter, View view) {
        super(view);
        View titleView = view.findViewById(R.id.item_title);
        this.title = (TextView) titleView;
        View iconView = view.findViewById(R.id.item_icon);
        this.icon = (ImageView) iconView;
        // The listener is attached once per holder rather than per bind; it resolves the position
        // on each click, so it stays correct when the holder is reused.
        view.setOnClickListener(new ItemClickListener(adapter, this));
    }
}
