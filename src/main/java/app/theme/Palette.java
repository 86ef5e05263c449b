package app.theme;

import de.alratia.osmlocator.base.R;

// The theme's status colours, from no status to serious
public final class Palette {
    public static final int[] colors = {android.R.attr.textColorPrimary, R.attr.colorAccept, R.attr.colorWarning, R.attr.colorSerious};
}
