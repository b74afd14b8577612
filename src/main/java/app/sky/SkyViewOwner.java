package app.sky;

/**
 * What hosts the sky view (MainActivity); the view keeps it as its owner.
 */
public interface SkyViewOwner {
}
