package app.sky;

import android.view.View;

import recycler.ItemHolder;

public final class HeaderViewHolder extends ItemHolder {

    public HeaderViewHolder(View view) {
        super(view);
    }
}
