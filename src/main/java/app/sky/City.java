/*
 * An immutable value type for one city: name, coordinates, country code and name, admin1Code and
 * population. It has field-by-field equality, a hash that mixes the same fields in the same order,
 * and a readable toString. CityItem rows take their equality from it.
 */
package app.sky;

import kotlin.jvm.internal.Intrinsics;

public final class City {

    public final String name;
    public final double latitude;
    public final double longitude;
    public final String countryCode;
    public final String countryName;
    public final String admin1Code;
    public final int population;

    public City(String name, double latitude, double longitude, String countryCode,
                String countryName, String admin1Code, int population) {
        this.name = name;
        this.latitude = latitude;
        this.longitude = longitude;
        this.countryCode = countryCode;
        this.countryName = countryName;
        this.admin1Code = admin1Code;
        this.population = population;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof City)) return false;
        City otherCity = (City) other;
        if (!Intrinsics.areEqual(name, otherCity.name)) return false;
        // Double.compare is used instead of ==, so NaN equals NaN and 0.0 differs from -0.0; this
        // keeps equals consistent with the bit-based hashing below.
        if (Double.compare(latitude, otherCity.latitude) != 0) return false;
        if (Double.compare(longitude, otherCity.longitude) != 0) return false;
        if (!Intrinsics.areEqual(countryCode, otherCity.countryCode)) return false;
        if (!Intrinsics.areEqual(countryName, otherCity.countryName)) return false;
        if (!Intrinsics.areEqual(admin1Code, otherCity.admin1Code)) return false;
        return population == otherCity.population;
    }

    @Override
    public int hashCode() {
        // equals accepts nulls through Intrinsics.areEqual, but this method calls hashCode on
        // name, countryCode, countryName and admin1Code directly, so all four must be non-null.
        int h = name.hashCode();
        int h1 = h * 31;
        // Each double is folded from 64 to 32 bits by XOR-ing its two halves: 0.0 has all bits
        // zero and adds 0, while -0.0 has only the sign bit set and adds Integer.MIN_VALUE.
        long l1 = Double.doubleToLongBits(latitude);
        h1 += (int) (l1 ^ (l1 >>> 32));
        int h2 = h1 * 31;
        long l2 = Double.doubleToLongBits(longitude);
        h2 += (int) (l2 ^ (l2 >>> 32));
        int h3 = h2 * 31;
        int h4 = (h3 + countryCode.hashCode()) * 31;
        int h5 = h4 + countryName.hashCode();
        int h6 = h5 * 31;
        h6 += admin1Code.hashCode();
        // The running value is multiplied by 31 before each field is added, so swapping two
        // fields' values changes the result.
        return h6 * 31 + population;
    }

    @Override
    public String toString() {
        return "City(name=" + name + ", latitude=" + latitude + ", longitude=" + longitude
                + ", countryCode=" + countryCode + ", countryName=" + countryName
                + ", admin1Code=" + admin1Code + ", population=" + population + ")";
    }
}
