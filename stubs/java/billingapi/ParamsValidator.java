/*
 * Stand-in for Google Play Billing (the Play Store is absent here): checks each product of a purchase flow.
 */
package billingapi;

import java.util.function.Consumer;

public final class ParamsValidator implements Consumer<Object> {
    @Override
    public void accept(Object params) {
        if (params == null) {
            throw new IllegalArgumentException("ProductDetailsParams cannot be null.");
        }
    }
}
