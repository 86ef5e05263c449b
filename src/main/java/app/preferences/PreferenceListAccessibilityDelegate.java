package app.preferences;

import androidx.core.view.AccessibilityDelegateCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.RecyclerViewAccessibilityDelegate;

import app.ui.helpers.ViewAccessibilityDelegate;

/**
 * The accessibility delegate of a preference list: its items' nodes are filled by a
 * ViewAccessibilityDelegate of kind 5 over the list's default item delegate.
 */
public final class PreferenceListAccessibilityDelegate extends RecyclerViewAccessibilityDelegate {
    public final RecyclerView recyclerView;
    public final AccessibilityDelegateCompat itemDelegate;
    private final AccessibilityDelegateCompat listItemDelegate;

    public PreferenceListAccessibilityDelegate(RecyclerView recyclerView) {
        super(recyclerView);
        this.recyclerView = recyclerView;
        this.itemDelegate = super.getItemDelegate();
        this.listItemDelegate = new ViewAccessibilityDelegate(this, 5);
    }

    @Override
    public AccessibilityDelegateCompat getItemDelegate() {
        return listItemDelegate;
    }
}
