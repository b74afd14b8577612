/*
 * Wraps a country string as a header value whose equality, hash and text form depend only on that
 * string.
 */
package app.sky;

import kotlin.jvm.internal.Intrinsics;

public final class CountryHeader extends HeaderBase {

    public final String country;

    public CountryHeader(String country) {
        this.country = country;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof CountryHeader)) return false;
        CountryHeader o = (CountryHeader) other;
        // Intrinsics.areEqual compares with equals and treats two null countries as equal.
        return Intrinsics.areEqual(this.country, o.country);
    }

    @Override
    public final int hashCode() {
        return this.country.hashCode();
    }

    @Override
    public final String toString() {
        return "Header(country=" + this.country + ")";
    }
}
