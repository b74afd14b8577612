// Plain stand-in of the store's billing service for running under Robolectric.
package billing;

/**
 * Holds only a code; the store's result also carries a debug message.
 */
public class Result {
    // 0 is OK.
    public final int responseCode;

    public Result(int responseCode) {
        this.responseCode = responseCode;
    }
}
