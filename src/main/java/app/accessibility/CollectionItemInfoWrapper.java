package app.accessibility;

import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

// Makes a node's place in a collection: its row, its column and their spans
public final class CollectionItemInfoWrapper {
    public static AccessibilityNodeInfoCompat.CollectionItemInfoCompat obtain(int rowIndex, int rowSpan, int columnIndex, int columnSpan, boolean heading, boolean selected) {
        return AccessibilityNodeInfoCompat.CollectionItemInfoCompat.obtain(rowIndex, rowSpan, columnIndex, columnSpan, heading, selected);
    }
}
