/*
 * Stand-in for Google Play services' LocationSettingsResponse (Play services is absent here).
 */
package locationsettings;

public final class LocationSettingsResult {
}
