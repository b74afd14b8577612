/*
 * Comparator that places cities with a larger population first.
 */
package sorting;

import app.sky.City;

import java.util.Comparator;

/**
 * Orders a country's cities by population, largest first.
 */
public final class OrderComparator implements Comparator<City> {
    public final int kind;

    public OrderComparator(int kind) {
        this.kind = kind;
    }

    @Override
    public final int compare(City a, City b) {
        // The arguments are swapped to get descending order. For example, a city of 3000 against
        // one of 500 gives Integer.compare(500, 3000), which is negative, so 3000 sorts first.
        return Integer.compare(b.population, a.population);
    }
}
