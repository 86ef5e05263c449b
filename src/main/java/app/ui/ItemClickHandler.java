/*
 * Stores the clicked item's position on the report screen, then re-evaluates whether its submit
 * button is enabled.
 */
package app.ui;

import android.view.View;
import android.widget.AdapterView;

import de.alratia.osmlocator.base.activities.ReportErroneousActivity;

// The chosen report type is kept by its index
public final class ItemClickHandler implements AdapterView.OnItemClickListener {
    public final ReportErroneousActivity activity;

    public ItemClickHandler(ReportErroneousActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        activity.selectedIndex = position;
        // Runs after the index is stored, so the validation sees the new choice.
        activity.updateSubmitButton();
    }
}
