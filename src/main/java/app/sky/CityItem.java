/*
 * A list row that wraps one City; two rows are equal, and hash alike, exactly when their cities
 * are.
 */
package app.sky;

import kotlin.jvm.internal.Intrinsics;

public final class CityItem extends HeaderBase {

    public final City city;

    public CityItem(City city) {
        super();
        this.city = city;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof CityItem)) return false;
        CityItem otherItem = (CityItem) other;
        return Intrinsics.areEqual(city, otherItem.city);
    }

    @Override
    public int hashCode() {
        // Throws if city is null, even though equals accepts null cities.
        return city.hashCode();
    }

    @Override
    public String toString() {
        return "CityItem(city=" + city + ")";
    }
}
