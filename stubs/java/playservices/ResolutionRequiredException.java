/*
 * Stand-in for Google Play services' ResolvableApiException (Play services is absent here): a
 * failure that the user can resolve through the status's intent.
 */
package playservices;

import com.google.android.gms.common.api.Status;

public final class ResolutionRequiredException extends Exception {
    public final Status status;

    public ResolutionRequiredException(Status status) {
        this.status = status;
    }
}
