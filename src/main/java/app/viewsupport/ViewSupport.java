package app.viewsupport;

import android.view.View;

import java.util.WeakHashMap;

// Values that the app keeps per view without holding the view alive
public final class ViewSupport {
    public static final WeakHashMap<View, Object> viewTags = new WeakHashMap<>();
}
