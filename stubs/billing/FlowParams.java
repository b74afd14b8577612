// Plain stand-in of the store's billing service for running under Robolectric.
package billing;

import java.util.List;

import update.UpdateParams;

public class FlowParams {
    public boolean hasPackageName;
    public UpdateParams updateParams;
    public List extras;
    public List productParamsList;
}
