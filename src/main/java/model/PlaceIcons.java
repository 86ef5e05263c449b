package model;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.google.android.gms.maps.model.BitmapDescriptor;

/**
 * A place's icon for the list and its four marker bitmaps. The map's descriptors are made from
 * the bitmaps on first use and kept.
 */
public final class PlaceIcons {
    public final Drawable drawable;
    public final Bitmap plainBitmap;
    public final Bitmap selectedBitmap;
    public final Bitmap plainDarkBitmap;
    public final Bitmap selectedDarkBitmap;
    public BitmapDescriptor plainDescriptor;
    public BitmapDescriptor selectedDescriptor;
    public BitmapDescriptor plainDarkDescriptor;
    public BitmapDescriptor selectedDarkDescriptor;

    public PlaceIcons(Drawable drawable, Bitmap plainBitmap, Bitmap selectedBitmap, Bitmap plainDarkBitmap, Bitmap selectedDarkBitmap) {
        this.drawable = drawable;
        this.plainBitmap = plainBitmap;
        this.selectedBitmap = selectedBitmap;
        this.plainDarkBitmap = plainDarkBitmap;
        this.selectedDarkBitmap = selectedDarkBitmap;
    }
}
