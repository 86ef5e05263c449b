/*
 * Exposes a Chip to accessibility services as up to two virtual views: id 0 for the chip and id 1
 * for its close icon when that icon is shown. Only id 1 gets a description, bounds and a click
 * action. No virtual view is found at any point, and no action is handled, so hit-testing and
 * actions do not reach the chip through this helper.
 */
package ui.chip;

import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.accessibility.AccessibilityNodeInfo;

import com.google.android.material.chip.Chip;

import java.util.List;

import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat.AccessibilityActionCompat;
import androidx.customview.widget.ExploreByTouchHelper;

public final class ChipAccessibilityHelper extends ExploreByTouchHelper {
   public final Chip chip;

   public ChipAccessibilityHelper(Chip chip, Chip hostView) {
      super(hostView);
      this.chip = chip;
   }

   @Override
   public final void getVisibleVirtualViews(List<Integer> ids) {
      ids.add(0);
      Chip chip = this.chip;
      // The close icon is listed only when the icon and the chip drawable both exist and the icon
      // is visible.
      if (chip.getCloseIcon() != null && chip.getChipDrawable() != null && chip.isCloseIconVisible()) {
         ids.add(1);
      }

   }

   @Override
   protected final void onPopulateNodeForVirtualView(int virtualViewId, AccessibilityNodeInfoCompat node) {
      AccessibilityNodeInfo info = node.unwrap();
      CharSequence label = "";
      Rect bounds;
      // Every id other than 1 gets an empty description and empty bounds.
      if (virtualViewId == 1) {
         Chip chip = this.chip;
         // An explicit close-icon description is used if set. Otherwise a resource string is
         // formatted with the chip text, or with "" if there is none, and trimmed so that empty
         // text leaves no stray spaces.
         CharSequence closeIconDescription = chip.getCloseIconContentDescription();
         if (closeIconDescription != null) {
            info.setContentDescription(closeIconDescription);
         } else {
            CharSequence text = chip.getText();
            if (!TextUtils.isEmpty(text)) {
               label = text;
            }

            info.setContentDescription(chip.getContext().getString(2132017499, label).trim());
         }

         // The node takes the bounds of the whole chip drawable, and it is enabled only when the
         // chip is enabled.
         info.setBoundsInParent(chip.getChipDrawable().getBounds());
         node.addAction(AccessibilityActionCompat.ACTION_CLICK);
         info.setEnabled(chip.isEnabled());
      } else {
         info.setContentDescription("");
         bounds = new Rect();
         info.setBoundsInParent(bounds);
      }

   }

   // No virtual view is at a point and none takes an action
   @Override
   protected int getVirtualViewAt(float x, float y) {
      return INVALID_ID;
   }

   @Override
   protected boolean onPerformActionForVirtualView(int virtualViewId, int action, Bundle arguments) {
      return false;
   }
}
