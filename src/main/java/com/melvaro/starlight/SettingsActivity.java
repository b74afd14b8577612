/*
 * Shows a settings screen with a toolbar and a one-row list. The toolbar's navigation button gets
 * a NavigationClickListener. The list holds a single RemoveAdsItem whose clicks go to a
 * SettingClickHandler, and both handlers are built around this activity.
 */
package com.melvaro.starlight;

import settings.SettingClickHandler;

import navigation.NavigationClickListener;

import app.sky.RemoveAdsItem;
import app.sky.RemoveAdsAdapter;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.MaterialToolbar;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Collections;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class SettingsActivity extends AppCompatActivity {
    public static final int STABILITY;

    static {
        STABILITY = 0;
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        setContentView(R.layout.settings_view);

        MaterialToolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new NavigationClickListener(this, 3));

        View settingsList = findViewById(R.id.settings_list);
        // A layout without settings_list fails here rather than at the cast below.
        Intrinsics.checkNotNullExpressionValue(settingsList, "findViewById(...)");
        RecyclerView recyclerView = (RecyclerView) settingsList;
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Collections.singletonList gives an immutable one-element list, so rows cannot be added
        // or removed through it.
        List items = Collections.singletonList(new RemoveAdsItem());
        RemoveAdsAdapter settingsAdapter = new RemoveAdsAdapter(items, new SettingClickHandler(this, 8));
        recyclerView.setAdapter(settingsAdapter);
    }
}
