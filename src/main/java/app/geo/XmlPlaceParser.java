/*
 * parse walks the stream's pull events and skips all but gs start tags. For each gs tag it builds
 * a Location from lat and lon, metadata with source 3 and icon type "default", and a Place whose
 * distance and bearing are measured from the request's location. After each place is added, the
 * task is notified. The list comes back in document order.
 */
package app.geo;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.util.ArrayList;

import app.maps.overlay.ErrorLogger;
import app.model.LocationFlags;
import app.model.LocationInfo;
import app.model.Place;
import app.model.PlaceMetadata;
import app.places.PlacesLoadTask;

/**
 * Reads the articles of a Wikipedia geosearch answer in XML (AppUtils.buildGeoUrl), each a
 * {@code <gs pageid title lat lon/>} element, into places that link to their article.
 */
public final class XmlPlaceParser {
    public final Context context;
    public final LocationInfo request;
    public final String language;
    public final PlacesLoadTask task;

    public XmlPlaceParser(Context context, LocationInfo request, String language, PlacesLoadTask task) {
        this.context = context;
        this.request = request;
        this.language = language;
        this.task = task;
    }

    // null for a malformed answer; the stream is closed
    public ArrayList<Place> parse(BufferedInputStream in) throws IOException {
        ArrayList<Place> places = new ArrayList<>();
        try (BufferedInputStream stream = in) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(stream, null);
            // Only START_TAG events named gs count; end tags, text and other elements all fall
            // through to continue.
            for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG || !parser.getName().equals("gs")) {
                    continue;
                }
                Location location = new Location("wikipedia");
                location.setLatitude(Double.parseDouble(parser.getAttributeValue(null, "lat")));
                location.setLongitude(Double.parseDouble(parser.getAttributeValue(null, "lon")));
                String pageId = parser.getAttributeValue(null, "pageid");
                PlaceMetadata metadata = new PlaceMetadata(3, pageId, "default", "", "", new Bundle());
                places.add(new Place(parser.getAttributeValue(null, "title"), new LocationInfo(location, new LocationFlags()),
                        request.location.distanceTo(location), request.location.bearingTo(location),
                        "https://" + language + ".wikipedia.org/?curid=" + pageId, "", pageId, (byte) 1, new Bundle(),
                        metadata, new ArrayList(), new ArrayList()));
                task.publishRunning();
            }
            return places;
        } catch (XmlPullParserException | NumberFormatException e) {
            ErrorLogger.getInstance().log(e);
            return null;
        }
    }
}
