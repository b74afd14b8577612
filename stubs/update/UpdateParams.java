// Plain stand-in of the store's billing service for running under Robolectric.
package update;

public class UpdateParams {
}
