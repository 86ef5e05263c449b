/*
 * Stand-in for Google Play services' OnSuccessListener (Play services is absent here).
 */
package tasks;

public interface TaskCallback {
    void onSuccess(Object result);
}
