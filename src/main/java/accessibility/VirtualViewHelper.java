package accessibility;

import android.view.View;

import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;
import androidx.customview.widget.ExploreByTouchHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * An ExploreByTouchHelper whose subclasses list their virtual views in an ArrayList and configure
 * each view's node. No virtual view is at a point and none takes an action here.
 */
public abstract class VirtualViewHelper extends ExploreByTouchHelper {

    public VirtualViewHelper(View host) {
        super(host);
    }

    public abstract void getVisibleVirtualViewIds(ArrayList ids);

    public abstract void configureNodeInfo(int virtualViewId, AccessibilityNodeInfoCompat node);

    @Override
    protected final void getVisibleVirtualViews(List<Integer> virtualViewIds) {
        ArrayList ids = new ArrayList();
        getVisibleVirtualViewIds(ids);
        virtualViewIds.addAll(ids);
    }

    @Override
    protected final void onPopulateNodeForVirtualView(int virtualViewId, AccessibilityNodeInfoCompat node) {
        configureNodeInfo(virtualViewId, node);
    }

    @Override
    protected int getVirtualViewAt(float x, float y) {
        return INVALID_ID;
    }

    @Override
    protected boolean onPerformActionForVirtualView(int virtualViewId, int action, android.os.Bundle arguments) {
        return false;
    }
}
