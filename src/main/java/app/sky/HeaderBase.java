package app.sky;

/**
 * A row of the city list: a CountryHeader or a CityItem.
 */
public abstract class HeaderBase {
}
