/*
 * Stand-in for Google Play services' OnFailureListener (Play services is absent here).
 */
package tasks;

public interface TaskListener {
    void onFailure(Exception error);
}
