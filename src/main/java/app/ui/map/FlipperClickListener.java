package app.ui.map;

import android.app.Activity;
import android.view.View;
import android.widget.ViewFlipper;

// A tap on the address flipper shows its next view: address, coordinates and so on
public final class FlipperClickListener implements View.OnClickListener {
    public final Activity activity;
    public final int kind;

    public FlipperClickListener(Activity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        ((ViewFlipper) view).showNext();
    }
}
