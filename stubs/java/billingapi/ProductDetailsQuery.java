/*
 * Stand-in for Google Play Billing (the Play Store is absent here): the products to ask the details of.
 */
package billingapi;

import java.util.List;

public final class ProductDetailsQuery {
    public List productList;
}
