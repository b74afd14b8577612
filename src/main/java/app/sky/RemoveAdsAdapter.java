/*
 * RecyclerView adapter for remove-ads rows. Each row is inflated from item_setting into a
 * RemoveAdsViewHolder, whose click listener hands the row's item to clickHandler.
 */
package app.sky;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melvaro.starlight.R;

import androidx.recyclerview.widget.RecyclerView;
import settings.SettingClickHandler;

import java.util.List;

public final class RemoveAdsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Supplies the row count and the item looked up on click; the adapter reads it without
     * copying.
     */
    public final List items;
    public final SettingClickHandler clickHandler;

    public RemoveAdsAdapter(List list, SettingClickHandler settingClickHandler) {
        this.items = list;
        this.clickHandler = settingClickHandler;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder itemViewHolder, int i) {
        RemoveAdsViewHolder holder = (RemoveAdsViewHolder) itemViewHolder;
        RemoveAdsItem item = (RemoveAdsItem) this.items.get(i);
        // The title and icon are fixed, so every row looks the same whatever the item.
        holder.title.setText("Remove Ads");
        holder.icon.setImageResource(R.drawable.price_tag_multiple);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // attachToRoot is false because RecyclerView attaches the view itself; passing the parent
        // still lets the layout's params resolve.
        View viewInflate = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_setting, viewGroup, false);
        return new RemoveAdsViewHolder(this, viewInflate);
    }

    @Override
    public final int getItemCount() {
        return this.items.size();
    }
}
