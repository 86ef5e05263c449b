/*
 * Stand-in for Google Play Billing (the Play Store is absent here): the replacement of an earlier purchase; none here.
 */
package flowconfig;

public final class UpdateParams {
}
