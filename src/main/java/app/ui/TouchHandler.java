package app.ui;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

// While a finger is on the map, the scroll view around it doesn't take the gesture
public final class TouchHandler implements View.OnTouchListener {
    public final ScrollView scrollView;
    public final int kind;

    public TouchHandler(ScrollView scrollView, int kind) {
        this.scrollView = scrollView;
        this.kind = kind;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        int action = event.getActionMasked();
        scrollView.requestDisallowInterceptTouchEvent(action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL);
        return false;
    }
}
