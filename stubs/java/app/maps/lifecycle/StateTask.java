/*
 * Stand-in for the Google Maps SDK (Google Play services is absent here): starts (0) or resumes
 * (1) the map.
 */
package app.maps.lifecycle;

public final class StateTask implements Runnable {
    public final MapLifecycleHelper helper;
    public final int kind;

    public StateTask(MapLifecycleHelper helper, int kind) {
        this.helper = helper;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind == 0) {
            helper.delegate.onStart();
        } else {
            helper.delegate.onResume();
        }
    }
}
