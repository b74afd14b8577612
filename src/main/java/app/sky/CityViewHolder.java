package app.sky;

import android.view.View;

import recycler.ItemHolder;

public final class CityViewHolder extends ItemHolder {

    public CityViewHolder(View view) {
        super(view);
    }
}
