package app.model;

import android.os.Bundle;

/**
 * What a place's source says of it besides its name and position: its element id, the icon type
 * that picks its marker, its street-view panorama and the source's extra flags.
 */
public final class PlaceMetadata {
    public int source;
    public String id;
    public String iconType;
    public String panoId;
    public String heading;
    public final Bundle extras;

    public PlaceMetadata(int source, String id, String iconType, String panoId, String heading, Bundle extras) {
        this.source = source;
        this.id = id;
        this.iconType = iconType;
        this.panoId = panoId;
        this.heading = heading;
        this.extras = extras;
    }
}
