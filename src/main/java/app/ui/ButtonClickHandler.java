package app.ui;

import android.view.View;
import android.widget.ScrollView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import de.alratia.osmlocator.base.R;
import de.alratia.osmlocator.base.activities.ReportMissingActivity;

/**
 * The map's lock: locked, a gesture on the map scrolls the form; unlocked, the map takes it. The
 * button is dimmed while the map is locked.
 */
public final class ButtonClickHandler implements View.OnClickListener {
    public final int kind;
    public final ReportMissingActivity activity;
    public final FloatingActionButton button;
    public boolean locked;

    public ButtonClickHandler(int kind, ReportMissingActivity activity, FloatingActionButton button) {
        this.kind = kind;
        this.activity = activity;
        this.button = button;
    }

    @Override
    public void onClick(View view) {
        locked = !locked;
        View container = activity.findViewById(R.id.f_map_missing_container);
        container.setOnTouchListener(locked ? null : new TouchHandler((ScrollView) activity.findViewById(R.id.f_scroll_view), 0));
        button.setAlpha(locked ? 0.5f : 1.0f);
    }
}
