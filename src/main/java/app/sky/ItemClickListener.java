/*
 * Click handler for one remove-ads row; it resolves the row's item through the adapter and passes
 * it to the adapter's click handler.
 */
package app.sky;

import android.view.View;

import java.util.List;

public final class ItemClickListener implements View.OnClickListener {
    public final RemoveAdsAdapter adapter;
    public final RemoveAdsViewHolder holder;

    public ItemClickListener(RemoveAdsAdapter removeAdsAdapter, RemoveAdsViewHolder removeAdsViewHolder) {
        this.adapter = removeAdsAdapter;
        this.holder = removeAdsViewHolder;
    }

    @Override
    public final void onClick(View view) {
        RemoveAdsAdapter removeAdsAdapter = this.adapter;
        List items = removeAdsAdapter.items;
        RemoveAdsViewHolder removeAdsViewHolder = this.holder;
        // The position is read at click time, so the lookup follows the holder's current binding
        // rather than the position it was first created for.
        RemoveAdsItem item = (RemoveAdsItem) items.get(removeAdsViewHolder.getBindingAdapterPosition());
        removeAdsAdapter.clickHandler.onItemClicked(item);
    }
}
