package app.viewsupport;

import android.view.View;

import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import app.accessibility.NodeInfoWrapper;

/**
 * An AccessibilityDelegateCompat whose subclasses fill a node through NodeInfoWrapper, with the
 * platform's own delegate at hand for the node's defaults.
 */
public abstract class AccessibilityDelegateWrapper extends AccessibilityDelegateCompat {
    public final View.AccessibilityDelegate originalDelegate = new View.AccessibilityDelegate();

    @Override
    public final void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
        onInitializeAccessibilityNodeInfo(host, new NodeInfoWrapper(info.unwrap()));
    }

    public abstract void onInitializeAccessibilityNodeInfo(View host, NodeInfoWrapper info);
}
