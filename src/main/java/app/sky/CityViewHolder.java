/*
 * A bare holder for a city row; binding looks up its text view each time.
 */
package app.sky;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class CityViewHolder extends RecyclerView.ViewHolder {

    public CityViewHolder(View view) {
        super(view);
    }
}
