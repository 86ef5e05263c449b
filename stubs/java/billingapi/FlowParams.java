/*
 * Stand-in for Google Play Billing (the Play Store is absent here): what a purchase flow shows.
 */
package billingapi;

import java.util.ArrayList;
import java.util.List;

import flowconfig.UpdateParams;

public final class FlowParams {
    public boolean packageNameSet;
    public UpdateParams updateParams;
    public ArrayList extraItems;
    public List productParamsList;
}
