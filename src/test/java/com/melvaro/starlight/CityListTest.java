/*
 * Robolectric tests for the city list. They cover the full database after start, how search
 * refills the rows, buildRows on a small hand-made list, and the use of a database already on
 * disk. Rows form one flat list that mixes CountryHeader and CityItem objects. The checks walk it
 * while keeping the current country and the previous city to verify grouping and order.
 */
package com.melvaro.starlight;

import static org.junit.Assert.*;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.TextView;
import org.robolectric.RuntimeEnvironment;
import app.sky.City;
import app.sky.CityItem;
import app.sky.CountryHeader;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CityListTest {
    private static CityListActivity start() {
        return Robolectric.buildActivity(CityListActivity.class).setup().get();
    }

    @Test
    public void listIsGroupedByCountryAndSearchRefillsIt() {
        CityListActivity a = start();
        assertTrue(a.getDatabasePath("cities75000.sqlite").exists());
        List<?> rows = new ArrayList<>(a.adapter.items);
        // More than 5000 cities are expected once the full data set is loaded.
        assertTrue(a.allCities.size() > 5000);
        String country = null;
        City prev = null;
        int cities = 0;
        for (Object row : rows) {
            if (row instanceof CountryHeader) {
                String c = ((CountryHeader) row).country;
                // Headers must be strictly ascending by compareTo, so each country appears only
                // once.
                assertTrue(country == null || country.compareTo(c) < 0);
                country = c;
                // prev is reset at each header because population order only holds within one
                // country.
                prev = null;
            } else {
                City city = ((CityItem) row).city;
                assertEquals(country, city.countryName);
                // Equal populations pass because the check uses >=.
                assertTrue(prev == null || prev.population >= city.population);
                prev = city;
                cities++;
            }
        }
        // Each city must appear exactly once, so the count of city rows matches allCities.
        assertEquals(a.allCities.size(), cities);
        // The rows are shown: the first is a header, the second its largest city.
        layout(a);
        // RecyclerView creates row views only after measure and layout. Each row view here is
        // itself a TextView.
        assertEquals(((CountryHeader) rows.get(0)).country, text(a.recyclerView.getChildAt(0)));
        assertEquals(((CityItem) rows.get(1)).city.name, text(a.recyclerView.getChildAt(1)));

        // setQuery with submit false still fires onQueryTextChange, which refills the adapter
        // before the next line runs.
        a.searchView.setQuery("PARIS", false);
        // The filtered list must be more than one row yet under a tenth of the full one.
        assertTrue(a.adapter.getItemCount() > 1 && a.adapter.getItemCount() < rows.size() / 10);
        boolean paris = false;
        for (Object row : a.adapter.items) {
            if (row instanceof CityItem) {
                City c = ((CityItem) row).city;
                // Matching ignores case and may hit either the city name or the country name.
                assertTrue(c.name.toLowerCase().contains("paris") || c.countryName.toLowerCase().contains("paris"));
                paris |= c.name.equals("Paris");
            }
        }
        assertTrue(paris);
        layout(a);
        assertEquals(((CountryHeader) a.adapter.items.get(0)).country, text(a.recyclerView.getChildAt(0)));
        // Clearing the query must bring back every city.
        a.searchView.setQuery("", false);
        assertEquals(cities, a.adapter.getItemCount() - countHeaders(a.adapter.items));
    }

    private static void layout(CityListActivity a) {
        // Exact 480x800 specs give the list a fixed size to lay rows out in.
        a.recyclerView.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        a.recyclerView.layout(0, 0, 480, 800);
    }

    private static String text(View row) {
        return ((TextView) row).getText().toString();
    }

    private static int countHeaders(List<?> rows) {
        int n = 0;
        for (Object r : rows) if (r instanceof CountryHeader) n++;
        return n;
    }

    private static City city(String name, String country, int population) {
        // Coordinates, code and admin fields are fixed, so only name, country and population
        // differ between test cities.
        return new City(name, 0, 0, "XX", country, "01", population);
    }

    @Test
    public void buildRowsGroupsSortsAndFilters() {
        City lyon = city("Lyon", "France", 500), berlin = city("Berlin", "Germany", 3000),
                paris = city("Paris", "France", 2000), nice = city("Nice", "France", 300);
        ArrayList<City> all = new ArrayList<>(Arrays.asList(lyon, berlin, paris, nice));
        List<Object> grouped = Arrays.asList(new CountryHeader("France"), new CityItem(paris),
                new CityItem(lyon), new CityItem(nice), new CountryHeader("Germany"), new CityItem(berlin));
        // Countries sort by name, and cities sort by population within each country: Paris 2000,
        // Lyon 500, Nice 300.
        assertEquals(grouped, CityListActivity.buildRows("", all));
        // A query of only spaces gives the same full list as an empty one.
        assertEquals(grouped, CityListActivity.buildRows("  ", all));
        // gERm matches the country name whatever the case, and that country's header comes with
        // its city.
        assertEquals(Arrays.asList(new CountryHeader("Germany"), new CityItem(berlin)),
                CityListActivity.buildRows("gERm", all));
        // LY matches only Lyon, and a country with no matching city gets no header.
        assertEquals(Arrays.asList(new CountryHeader("France"), new CityItem(lyon)),
                CityListActivity.buildRows("LY", all));
        assertTrue(CityListActivity.buildRows("xyz", all).isEmpty());
        // No cities, or no matches, give an empty list rather than a lone header.
        assertTrue(CityListActivity.buildRows("", new ArrayList<>()).isEmpty());
    }

    @Test
    public void existingDatabaseIsNotOverwritten() {
        Context ctx = RuntimeEnvironment.getApplication();
        File file = ctx.getDatabasePath("cities75000.sqlite");
        // The file is created in the app's database directory before the activity starts, so the
        // activity finds it already there.
        file.getParentFile().mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        db.execSQL("CREATE TABLE cities (name TEXT, latitude REAL, longitude REAL, country_code TEXT,"
                + " country_name TEXT, admin1_code TEXT, population INTEGER)");
        db.execSQL("INSERT INTO cities VALUES ('Testville', 1, 2, 'TT', 'Testland', '01', 7)");
        db.close();
        CityListActivity a = start();
        // Only the Testville row appears, which shows the activity read this file instead of
        // replacing it.
        assertEquals(Arrays.asList(new CountryHeader("Testland"),
                new CityItem(new City("Testville", 1, 2, "TT", "Testland", "01", 7))), a.adapter.items);
    }
}
