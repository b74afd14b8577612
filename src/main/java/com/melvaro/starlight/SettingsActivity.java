package com.melvaro.starlight;

import handlers.ClickHandler;

import navigation.NavigationClickListener;

import app.sky.RemoveAdsItem;
import ui.SettingsAdapter;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.internal.play_billing.u0_2;
import com.google.android.material.appbar.MaterialToolbar;

import base.BaseActivity;

import java.util.List;

import checks.Preconditions;

public final class SettingsActivity extends BaseActivity {
    public static final int STABILITY;

    static {
        STABILITY = 0;
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        // The layout is set first, so that findViewById can find the toolbar and the list.
        setContentView(R.layout.settings_view);

        MaterialToolbar toolbar = (MaterialToolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new NavigationClickListener(this, 3));

        View settingsList = findViewById(R.id.settings_list);
        // Fails with a clear message if the layout has no settings_list view, instead of failing
        // on the cast.
        Preconditions.checkNotNullValue("findViewById(...)", settingsList);
        RecyclerView recyclerView = (RecyclerView) settingsList;
        recyclerView.setLayoutManager(new LinearLayoutManager(1));
        List items = u0_2.W(new RemoveAdsItem());
        // The adapter receives the settings rows along with the handler for clicks on them.
        SettingsAdapter settingsAdapter = new SettingsAdapter(items, new ClickHandler(this, 8));
        recyclerView.setAdapter(settingsAdapter);
    }
}
