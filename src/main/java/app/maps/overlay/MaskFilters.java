package app.maps.overlay;

import android.graphics.BlurMaskFilter;
import android.graphics.MaskFilter;

// Blurs the titles of places that only the pro version shows
public final class MaskFilters {
    public static final MaskFilter mask = new BlurMaskFilter(12.0f, BlurMaskFilter.Blur.NORMAL);
}
