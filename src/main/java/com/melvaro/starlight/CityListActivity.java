/*
 * Loads a bundled SQLite city table into memory and shows it as one list grouped under country
 * headers. On first launch the database asset is copied into the app's database directory, and
 * later launches reuse that file. Every row is read into allCities. buildRows turns that list into
 * flat rows: a CountryHeader followed by that country's CityItems. The first list comes from the
 * empty query, and the search listener is attached only after the adapter and allCities are set.
 */
package com.melvaro.starlight;

import sorting.OrderComparator;

import app.sky.City;
import app.sky.CityDatabaseHelper;
import app.sky.CityItem;
import app.sky.CityListAdapter;
import app.sky.CountryHeader;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.appcompat.app.AppCompatActivity;

import kotlin.io.CloseableKt;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import kotlin.io.ByteStreamsKt;

import kotlin.jvm.internal.Intrinsics;

import search.SearchQueryListener;

import kotlin.text.StringsKt;

public final class CityListActivity extends AppCompatActivity {
    public RecyclerView recyclerView;
    public CityListAdapter adapter;
    public SearchView searchView;
    /**
     * Every city read from the database, in cursor order. It is set in onCreate before buildRows
     * first runs, and buildRows only reads it, so each search starts from the full set.
     */
    public ArrayList allCities;

    /**
     * Builds the adapter rows by filtering, grouping by country, then sorting. Neither argument is
     * modified, because a non-blank query produces a new filtered list. Example: Paris and Lyon in
     * France and Berlin in Germany, with query "", give a France header, its two cities in
     * OrderComparator(1) order, a Germany header, then Berlin.
     */
    public static ArrayList buildRows(String query, ArrayList cities) {
        int index = 0;
        while (true) {
            if (index >= query.length()) {
                break;
            }
            char ch = query.charAt(index);
            // Only filter when the query contains a non-blank character
            if (!Character.isWhitespace(ch) && !Character.isSpaceChar(ch)) {
                ArrayList filtered = new ArrayList();
                int size = cities.size();
                int cityIndex = 0;
                while (cityIndex < size) {
                    Object obj = cities.get(cityIndex);
                    cityIndex++;
                    City city = (City) obj;
                    // The whole query, including any surrounding spaces, is matched
                    // case-insensitively as a substring. So "fr" keeps cities whose country name
                    // contains it, while " pa" keeps only names with a space before "pa".
                    if (StringsKt.contains(city.name, query, true) || StringsKt.contains(city.countryName, query, true)) {
                        filtered.add(obj);
                    }
                }
                cities = filtered;
                break;
            }
            index++;
        }
        // Insertion-ordered groups keyed by country name; cities keep their input order until the
        // sort below.
        LinkedHashMap byCountry = new LinkedHashMap();
        int count = cities.size();
        int position = 0;
        while (position < count) {
            Object obj = cities.get(position);
            position++;
            String countryName = ((City) obj).countryName;
            Object group = byCountry.get(countryName);
            if (group == null) {
                group = new ArrayList();
                byCountry.put(countryName, group);
            }
            ((List) group).add(obj);
        }
        // The TreeMap orders sections by natural String order of country names, which is
        // case-sensitive, so capitalised names come before lowercase ones.
        TreeMap sortedByCountry = new TreeMap(byCountry);
        ArrayList rows = new ArrayList();
        for (Map.Entry entry : (Set<Map.Entry>) sortedByCountry.entrySet()) {
            String countryName = (String) entry.getKey();
            List group = (List) entry.getValue();
            Intrinsics.checkNotNull(group);
            // Sorting works on a copy, and a group of one skips the comparator.
            ArrayList sortedCities = new ArrayList(group);
            if (sortedCities.size() > 1) {
                Collections.sort(sortedCities, new OrderComparator(1));
            }
            Intrinsics.checkNotNull(countryName);
            ArrayList headerRows = new ArrayList();
            headerRows.add(new CountryHeader(countryName));
            ArrayList cityRows = new ArrayList();
            int groupSize = sortedCities.size();
            int groupIndex = 0;
            while (groupIndex < groupSize) {
                Object next = sortedCities.get(groupIndex);
                groupIndex++;
                cityRows.add(new CityItem((City) next));
            }
            // Each section is one header plus its cities, so n matches add n + 1 rows. A country
            // with no match never appears, since groups come only from surviving cities.
            ArrayList sectionRows = new ArrayList(cityRows.size() + headerRows.size());
            sectionRows.addAll(headerRows);
            sectionRows.addAll(cityRows);
            rows.addAll(sectionRows);
        }
        return rows;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            File databasePath = getDatabasePath("cities75000.sqlite");

            // Once the file exists, the asset is not read again on later starts.
            if (databasePath.exists()) {
                Log.d("DBCopy", "Database already exists at " + databasePath.getAbsolutePath());
            } else {
                // The mkdirs result is not checked; a failure to create the directory surfaces as
                // an exception from FileOutputStream.
                File parentFile = databasePath.getParentFile();
                if (parentFile != null) {
                    parentFile.mkdirs();
                }
                try {
                    InputStream input = getAssets().open("cities75000.sqlite");
                    try {
                        FileOutputStream output = new FileOutputStream(databasePath);
                        try {
                            Intrinsics.checkNotNull(input);
                            // Copies in 8192-byte chunks. On any throwable, each stream is closed
                            // through closeFinally with the original error attached and then
                            // rethrown. On success, output is closed before input.
                            ByteStreamsKt.copyTo(input, output, 8192);
                        } catch (Throwable th) {
                            CloseableKt.closeFinally(output, th);
                            throw th;
                        }
                        output.close();
                    } catch (Throwable th) {
                        CloseableKt.closeFinally(input, th);
                        throw th;
                    }
                    input.close();
                    Log.d("DBCopy", "Database copied to " + databasePath.getAbsolutePath());
                } catch (Exception e) {
                    Log.e("DBCopy", "Failed to copy database", e);
                    // A partial copy is removed, and the start stops before an empty database
                    // could be made in its place, so the next start copies again.
                    databasePath.delete();
                    throw new RuntimeException(e);
                }
            }

            // Opens the file through the helper at version 1, then reads the whole table in one
            // pass with no filter or ordering.
            SQLiteDatabase readableDatabase = new CityDatabaseHelper(this, "cities75000.sqlite", null, 1).getReadableDatabase();
            ArrayList cities = new ArrayList();
            Cursor cursor = readableDatabase.rawQuery("SELECT name, latitude, longitude, country_code, country_name, admin1_code, population FROM cities", null);
            Intrinsics.checkNotNullExpressionValue(cursor, "rawQuery(...)");
            int nameIndex = cursor.getColumnIndexOrThrow("name");
            int latitudeIndex = cursor.getColumnIndexOrThrow("latitude");
            int longitudeIndex = cursor.getColumnIndexOrThrow("longitude");
            int countryCodeIndex = cursor.getColumnIndexOrThrow("country_code");
            int countryNameIndex = cursor.getColumnIndexOrThrow("country_name");
            int admin1CodeIndex = cursor.getColumnIndexOrThrow("admin1_code");
            int populationIndex = cursor.getColumnIndexOrThrow("population");
            // Name, country code, country name and admin1 code must be non-null. A NULL in any of
            // them throws from checkNotNullExpressionValue and ends onCreate.
            while (cursor.moveToNext()) {
                String name = cursor.getString(nameIndex);
                Intrinsics.checkNotNullExpressionValue(name, "getString(...)");
                double latitude = cursor.getDouble(latitudeIndex);
                double longitude = cursor.getDouble(longitudeIndex);
                String countryCode = cursor.getString(countryCodeIndex);
                Intrinsics.checkNotNullExpressionValue(countryCode, "getString(...)");
                String countryName = cursor.getString(countryNameIndex);
                Intrinsics.checkNotNullExpressionValue(countryName, "getString(...)");
                String admin1Code = cursor.getString(admin1CodeIndex);
                Intrinsics.checkNotNullExpressionValue(admin1Code, "getString(...)");
                cities.add(new City(name, latitude, longitude, countryCode, countryName, admin1Code, cursor.getInt(populationIndex)));
            }
            // Both are closed before the UI is built, so the activity keeps only the in-memory
            // list.
            cursor.close();
            readableDatabase.close();
            this.allCities = cities;
            setContentView(R.layout.city_list_view);
            this.recyclerView = findViewById(R.id.recycler_view);
            this.searchView = findViewById(R.id.search_view);
            // The adapter is stored and attached first, and its items list is then filled in place
            // rather than replaced.
            CityListAdapter cityListAdapter = this.adapter = new CityListAdapter();
            RecyclerView recyclerView = this.recyclerView;
            if (recyclerView == null) {
                Intrinsics.throwUninitializedPropertyAccessException("recyclerView");
                throw null;
            }
            recyclerView.setAdapter(cityListAdapter);
            RecyclerView layoutTarget = this.recyclerView;
            if (layoutTarget == null) {
                Intrinsics.throwUninitializedPropertyAccessException("recyclerView");
                throw null;
            }
            layoutTarget.setLayoutManager(new LinearLayoutManager(this));
            CityListAdapter currentAdapter = this.adapter;
            if (currentAdapter == null) {
                Intrinsics.throwUninitializedPropertyAccessException("adapter");
                throw null;
            }
            ArrayList allCities = this.allCities;
            if (allCities == null) {
                Intrinsics.throwUninitializedPropertyAccessException("allCities");
                throw null;
            }
            // The empty query skips filtering, so the first screen lists every city.
            ArrayList rows = buildRows("", allCities);
            ArrayList items = currentAdapter.items;
            items.clear();
            items.addAll(rows);
            SearchView searchView = this.searchView;
            if (searchView == null) {
                Intrinsics.throwUninitializedPropertyAccessException("searchView");
                throw null;
            }
            searchView.setOnQueryTextListener(new SearchQueryListener(this, 15));
        } catch (Throwable th) {
            throw th;
        }
    }
}
