/*
 * Supplies accessibility events, node info and actions for several Material and AndroidX widgets
 * through one AccessibilityDelegateCompat subclass that switches on kind. Node info starts from
 * the platform delegate's defaults on the unwrapped node. It then adds checked or checkable state,
 * scroll or dismiss actions, hint text or a collection position. Actions scroll a ViewPager by one
 * page, dismiss a Snackbar or cancel a SheetDialog, and all others go to the superclass. The
 * per-kind branches of node info and of performAccessibilityAction are paired, so an action a node
 * advertises is also handled.
 */
package app.ui.helpers;

import android.os.Bundle;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat.CollectionItemInfoCompat;
import androidx.preference.PreferenceGroupAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.android.material.internal.CheckableImageButton;
import com.google.android.material.datepicker.MaterialCalendar;
import com.google.android.material.internal.NavigationMenuItemView;
import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;

import app.dialogs.SheetDialog;
import app.preferences.PreferenceListAccessibilityDelegate;

/**
 * One delegate for several widget types. `kind` decides which type `target` is cast to, so a
 * target that doesn't match its kind throws ClassCastException. Kind 0 is CheckableImageButton, 1
 * NavigationMenuItemView, 2 ViewPager, 3 Snackbar, 4 the date picker's MaterialCalendar, 5
 * PreferenceListAccessibilityDelegate, 6 SheetDialog, and any other value
 * MaterialButtonToggleGroup.
 */
public final class ViewAccessibilityDelegate extends AccessibilityDelegateCompat {
    // The platform's own delegate, which fills a node with its defaults
    public final View.AccessibilityDelegate originalDelegate = new View.AccessibilityDelegate();
    /**
     * Fixed at construction; it picks both the cast of target and the branch taken in each of the
     * three methods.
     */
    public final int kind;
    /**
     * The object the node describes; for kind 5 it is not a widget but a delegate holding a
     * RecyclerView and an item delegate.
     */
    public final Object target;

    public ViewAccessibilityDelegate(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onInitializeAccessibilityEvent(View host, AccessibilityEvent event) {
        // Only kinds 0 and 2 add anything to the event beyond what the superclass fills in.
        switch (kind) {
            case 0:
                super.onInitializeAccessibilityEvent(host, event);
                event.setChecked(((CheckableImageButton) target).isChecked());
                return;
            case 1:
            case 3:
            case 4:
            case 5:
            case 6:
            default:
                super.onInitializeAccessibilityEvent(host, event);
                return;
            case 2:
                ViewPager pager = (ViewPager) target;
                super.onInitializeAccessibilityEvent(host, event);
                event.setClassName(ViewPager.class.getName());
                PagerAdapter adapter = pager.getAdapter();
                // Paging counts as scrollable only with more than one page; a null adapter or a
                // count of 1 both give false.
                boolean pagingEnabled = (adapter != null) && (adapter.getCount() > 1);
                event.setScrollable(pagingEnabled);
                // Event type 4096 is TYPE_VIEW_SCROLLED. For it, the item count is the adapter
                // size and both indices are the current page. Example: 5 pages with page 2 shown
                // give count 5, from 2 and to 2.
                if (event.getEventType() == 4096) {
                    PagerAdapter currentAdapter = pager.getAdapter();
                    if (currentAdapter != null) {
                        event.setItemCount(currentAdapter.getCount());
                        event.setFromIndex(pager.getCurrentItem());
                        event.setToIndex(pager.getCurrentItem());
                        return;
                    }
                    return;
                }
                return;
        }
    }

    @Override
    public final void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
        int position;
        Object target = this.target;
        // Defaults come from the plain platform delegate working on the unwrapped node, not from
        // the compat superclass.
        View.AccessibilityDelegate accessibilityDelegate = originalDelegate;
        switch (kind) {
            case 0:
                AccessibilityNodeInfo checkableInfo = info.unwrap();
                accessibilityDelegate.onInitializeAccessibilityNodeInfo(host, checkableInfo);
                CheckableImageButton checkableImageButton = (CheckableImageButton) target;
                checkableInfo.setCheckable(checkableImageButton.isCheckable());
                checkableInfo.setChecked(checkableImageButton.isChecked());
                return;
            case 1:
                AccessibilityNodeInfo menuItemInfo = info.unwrap();
                accessibilityDelegate.onInitializeAccessibilityNodeInfo(host, menuItemInfo);
                // Checkable comes from the menu item data behind the view, not from the view
                // itself.
                menuItemInfo.setCheckable(((NavigationMenuItemView) target).getItemData().isCheckable());
                return;
            case 2:
                accessibilityDelegate.onInitializeAccessibilityNodeInfo(host, info.unwrap());
                info.setClassName(ViewPager.class.getName());
                ViewPager viewPager = (ViewPager) target;
                PagerAdapter adapter = viewPager.getAdapter();
                info.setScrollable((adapter != null) && (adapter.getCount() > 1));
                // 4096 is ACTION_SCROLL_FORWARD, added only when the pager can move right. 8192 is
                // ACTION_SCROLL_BACKWARD, added only when it can move left. On the first of
                // several pages, only forward is offered.
                if (viewPager.canScrollHorizontally(1)) {
                    info.addAction(4096);
                }
                if (viewPager.canScrollHorizontally(-1)) {
                    info.addAction(8192);
                    return;
                }
                return;
            case 3:
                AccessibilityNodeInfo dismissInfo = info.unwrap();
                accessibilityDelegate.onInitializeAccessibilityNodeInfo(host, dismissInfo);
                // 1048576 is ACTION_DISMISS; performAccessibilityAction handles it for kind 3 by
                // dismissing the snackbar.
                info.addAction(1048576);
                dismissInfo.setDismissable(true);
                return;
            case 4:
                accessibilityDelegate.onInitializeAccessibilityNodeInfo(host, info.unwrap());
                MaterialCalendar picker = (MaterialCalendar) target;
                // Visibility 0 is VISIBLE, so the hint text depends on whether the day frame is shown.
                info.setHintText(picker.requireView().findViewById(com.google.android.material.R.id.mtrl_calendar_day_selector_frame).getVisibility() == 0 ? picker.getString(2132017538) : picker.getString(2132017536));
                return;
            case 5:
                // Kind 5 lets the list's item delegate fill the node; the platform delegate is not
                // used here.
                PreferenceListAccessibilityDelegate listDelegate = (PreferenceListAccessibilityDelegate) target;
                listDelegate.itemDelegate.onInitializeAccessibilityNodeInfo(host, info);
                RecyclerView recyclerView = listDelegate.recyclerView;
                recyclerView.getClass();
                RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(host);
                // A host without a view holder gets position -1.
                int absoluteAdapterPosition = holder != null ? holder.getAbsoluteAdapterPosition() : -1;
                RecyclerView.Adapter listAdapter = recyclerView.getAdapter();
                if (listAdapter instanceof PreferenceGroupAdapter) {
                    ((PreferenceGroupAdapter) listAdapter).getItem(absoluteAdapterPosition);
                }
                return;
            case 6:
                AccessibilityNodeInfo sheetInfo = info.unwrap();
                accessibilityDelegate.onInitializeAccessibilityNodeInfo(host, sheetInfo);
                SheetDialog dialog = (SheetDialog) target;
                // The dismiss action is offered only for a cancelable sheet, which matches case 6
                // of performAccessibilityAction, where only a cancelable sheet is cancelled.
                if (dialog.cancelable) {
                    info.addAction(1048576);
                    sheetInfo.setDismissable(true);
                    return;
                } else {
                    sheetInfo.setDismissable(false);
                    return;
                }
            default:
                accessibilityDelegate.onInitializeAccessibilityNodeInfo(host, info.unwrap());
                MaterialButtonToggleGroup toggleGroup = (MaterialButtonToggleGroup) target;
                if (host instanceof MaterialButton) {
                    position = 0;
                    // Only visible MaterialButton children are counted before the host. Example:
                    // two such buttons ahead of the host, one of them gone, give position 1.
                    for (int index = 0; index < toggleGroup.getChildCount(); index++) {
                        if (toggleGroup.getChildAt(index) == host) {
                            // Row 0 with span 1, column = position with span 1, not a heading, and
                            // selected when the button is checked. Example: the third of three
                            // visible buttons gets column 2.
                            info.setCollectionItemInfo(CollectionItemInfoCompat.obtain(0, 1, position, 1, false, ((MaterialButton) host).isChecked()));
                            return;
                        }
                        if ((toggleGroup.getChildAt(index) instanceof MaterialButton) && toggleGroup.getChildAt(index).getVisibility() != View.GONE) {
                            position++;
                        }
                    }
                }
                // The host is not a button of this group.
                position = -1;
                info.setCollectionItemInfo(CollectionItemInfoCompat.obtain(0, 1, position, 1, false, ((MaterialButton) host).isChecked()));
                return;
        }
    }

    @Override
    public boolean performAccessibilityAction(View host, int action, Bundle args) {
        switch (kind) {
            case 2:
                ViewPager viewPager = (ViewPager) this.target;
                // The superclass gets the first chance; the page is changed only when it reports
                // the action unhandled.
                if (super.performAccessibilityAction(host, action, args)) {
                    return true;
                }
                // Forward (4096) moves one page right and backward (8192) one page left, each only
                // when the pager can scroll that way; otherwise false. Example: forward on page 3
                // of 5 shows page 4.
                if (action != 4096) {
                    if (action != 8192 || !viewPager.canScrollHorizontally(-1)) {
                        return false;
                    }
                    viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
                    return true;
                }
                if (!viewPager.canScrollHorizontally(1)) {
                    return false;
                }
                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                return true;
            case 3:
                // ACTION_DISMISS dismisses the snackbar; every other action goes to the
                // superclass.
                if (action == 1048576) {
                    ((Snackbar) ((BaseTransientBottomBar) this.target)).dismiss();
                    return true;
                }
                return super.performAccessibilityAction(host, action, args);
            case 5:
                // Kind 5 routes every action to the list's item delegate without consulting the
                // superclass.
                return ((PreferenceListAccessibilityDelegate) this.target).itemDelegate.performAccessibilityAction(host, action, args);
            case 6:
                if (action == 1048576) {
                    SheetDialog dialog = (SheetDialog) this.target;
                    // A dismiss on a non-cancelable sheet is not consumed here and falls through
                    // to the superclass.
                    if (dialog.cancelable) {
                        dialog.cancel();
                        return true;
                    }
                }
                return super.performAccessibilityAction(host, action, args);
            default:
                // Kinds 0, 1 and 4 and any unlisted kind handle no actions of their own.
                return super.performAccessibilityAction(host, action, args);
        }
    }
}
