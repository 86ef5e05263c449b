/*
 * Turns streamed data into app objects and hands results or update signals to listeners. Three
 * constructors fill the same Object fields with different kinds of object, and each method casts
 * them back to the type it expects. The Context constructor serves parseOsm and parseElements:
 * they stream OSM XML into Place records filtered by primary tags, and keep a node/way lookup so
 * that later ways and relations can resolve their references. The HttpURLConnection constructor
 * serves runConnection, which feeds readUpdates; that reads brace-delimited JSON messages and
 * either schedules version queries through scheduleRetry or signals listeners. The AssetManager
 * constructor serves openAssetStream and postResult.
 */
package app.osm;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.Xml;

import app.config.RemoteConfig;
import app.filter.SamePlacePredicate;
import app.maps.overlay.AppUtils;
import app.maps.overlay.ErrorLogger;
import app.model.LocationFlags;
import app.model.LocationInfo;
import app.model.Place;
import app.model.PlaceMetadata;
import app.model.TransitStop;
import app.places.PlacesLoadTask;
import app.prefs.PreferenceHelper;
import app.settings.PlaceSettings;

import ch.poole.openinghoursparser.OpeningHoursParser;
import ch.poole.openinghoursparser.Util;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Executor;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import kotlin.Triple;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Fields are typed Object, and what each holds depends on the constructor that ran, so a method
 * only works on an instance built by the constructor whose objects it casts to.
 */
public final class OsmDataLoader {
    /**
     * Holds the Context for OSM parsing, the Executor used by postResult, or the LinkedHashSet of
     * UpdateListener objects that readUpdates checks and notifyListeners walks.
     */
    public final Object listeners;
    /**
     * Holds the HttpURLConnection read by runConnection, the AssetCallback used by
     * openAssetStream, or the user's LocationInfo that every distance and bearing is measured
     * from.
     */
    public final Object connection;
    /**
     * Holds the RemoteConfig whose context gives the stored template version, the SDK profile
     * picked at construction (possibly null), or the PlacesLoadTask that gets a progress call
     * after each top-level OSM element.
     */
    public final Object config;
    /**
     * For OSM parsing this is the list of Place results that parseElements appends to and parseOsm
     * returns; the connection constructor stores its cache client here instead.
     */
    public Object results;
    /**
     * Holds the primary tag keys for OSM parsing, the UpdateListener told when the feature is
     * disabled, or a File.
     */
    public final Object tagKeys;
    /**
     * Holds the accepted primary tag values for OSM parsing, the ScheduledExecutorService used by
     * scheduleRetry, or a settings string.
     */
    public final Object tagValues;
    /**
     * Set at construction and public, so callers can change it; during parsing it turns on
     * recording of nodes and ways, and in runConnection a true value suppresses the
     * closed-connection debug log.
     */
    public boolean includeRelations;
    /**
     * Holds either the Random that picks retry delays or, for OSM parsing, a map from "node" and
     * "way" to maps of element id to Triple(name, location, list of node locations).
     */
    public Serializable cache;

    /**
     * Wires the update path: runConnection reads from connection, readUpdates consults listeners
     * and config, the disabled-feature signal goes to tagKeys, and scheduleRetry uses the executor
     * in tagValues with delays drawn from the Random in cache.
     */
    public OsmDataLoader(HttpURLConnection connection, RemoteConfig config, Object cacheClient, LinkedHashSet listeners, UpdateListener errorListener, ScheduledExecutorService retryExecutor) {
        this.connection = connection;
        this.config = config;
        this.results = cacheClient;
        this.listeners = listeners;
        this.tagKeys = errorListener;
        this.tagValues = retryExecutor;
        cache = new Random();
        includeRelations = false;
    }

    /**
     * Sets up asset access: openAssetStream reports compressed assets to the AssetCallback in
     * connection, and postResult runs results on the Executor in listeners.
     */
    public OsmDataLoader(AssetManager manager, Executor executor, AssetCallback errorListener, String urlSettings, File file) {
        includeRelations = false;
        listeners = executor;
        connection = errorListener;
        tagValues = urlSettings;
        tagKeys = file;
        // Picks a profile by running SDK level. For example, SDK 29 falls in the 28–30 branch and
        // gets FOR_API_28, SDK 25 gets FOR_API_24, and any level below 24 leaves config null.
        int sdkVersion = Build.VERSION.SDK_INT;
        if (sdkVersion >= 31) {
            config = SdkProfileVersions.FOR_API_31;
        } else if (sdkVersion == 27) {
            config = SdkProfileVersions.FOR_API_27;
        } else if (sdkVersion == 26) {
            config = SdkProfileVersions.FOR_API_26;
        } else if (sdkVersion == 24 || sdkVersion == 25) {
            config = SdkProfileVersions.FOR_API_24;
        } else if (sdkVersion == 28 || sdkVersion == 29 || sdkVersion == 30) {
            config = SdkProfileVersions.FOR_API_28;
        } else {
            config = null;
        }
    }

    /**
     * Prepares OSM parsing: the tag filters and relation flag come from comma-separated string
     * resources, results starts as an empty list, and the node/way lookup starts with one empty
     * bucket per type.
     */
    public OsmDataLoader(Context context, LocationInfo currentLocation, PlacesLoadTask task) {
        listeners = context;
        connection = currentLocation;
        config = task;

        results = new ArrayList<Place>();
        // Each resource string is split on commas, so "amenity,shop" yields two keys; an empty
        // resource yields a one-element list holding an empty string, which the value check in
        // parseElements treats as "accept any value".
        tagKeys = Arrays.asList(context.getString(2132017558).split(","));
        tagValues = Arrays.asList(context.getString(2132017569).split(","));
        List<String> primaryTypes = Arrays.asList(context.getString(2132017568).split(","));
        // Relation support is on only when the primary types list names "relation"; without it no
        // nodes or ways are recorded, so nd and member references never resolve.
        includeRelations = primaryTypes.contains("relation");
        // Only "node" and "way" buckets exist, because only those types are stored and member
        // lookups test the type before touching the map.
        Map<String, HashMap<String, Triple<String, Location, List<Location>>>> relationsMap = new HashMap<>();
        relationsMap.put("node", new HashMap<>());
        relationsMap.put("way", new HashMap<>());
        cache = (Serializable) relationsMap;
    }

    /**
     * Returns null, not an exception, when the asset cannot be opened as a file descriptor, so
     * callers must check the result; other IOExceptions still propagate.
     */
    public FileInputStream openAssetStream(AssetManager assetManager, String filename) throws IOException {
        try {
            AssetFileDescriptor fileDescriptor = assetManager.openFd(filename);
            return fileDescriptor.createInputStream();
        } catch (FileNotFoundException e) {
            String message = e.getMessage();
            // The callback fires only when the failure message mentions "compressed"; with a null
            // or different message the method just returns null.
            if (message != null && message.contains("compressed")) {
                ((AssetCallback) connection).onCompressed();
            }
            return null;
        }
    }

    /**
     * Hands the result to the Executor held in listeners, wrapped in a ResultRunnable built with
     * mode 0, so delivery happens on whatever thread that executor uses.
     */
    public void postResult(int result, Serializable data) {
        ((Executor) listeners).execute(new ResultRunnable(this, result, 0, data));
    }

    /**
     * Parses a whole OSM document and returns the results list; the stream is closed by
     * try-with-resources whether parsing succeeds or not.
     */
    public ArrayList parseOsm(BufferedInputStream in) throws IOException {
        ArrayList osm = null;
        try (BufferedInputStream stream = in) {
            XmlPullParser parser = Xml.newPullParser();
            // Namespace processing is off, so element names are compared as plain strings such as
            // "osm" and "node".
            parser.setFeature("http://xmlpull.org/v1/doc/features.html#process-namespaces", false);
            parser.setInput(stream, null);
            // Moves past the XML prolog to the root start tag, which parseElements then requires
            // to be "osm".
            parser.nextTag();
            parseElements(parser);
            // Returns the same list object held in results, so a second call on one instance adds
            // to the places from the first.
            osm = (ArrayList) results;
        } catch (XmlPullParserException e) {
            ErrorLogger.getInstance().log(e);
        }

        return osm;
    }

    /**
     * Walks the children of the osm root in document order. Each node, way or relation becomes a
     * Place that joins results only if it carries a primary tag. When relations are on, nodes and
     * ways are also recorded so later elements can resolve their nd and member references.
     * References to elements that appear later in the document are therefore never resolved.
     */
    public void parseElements(XmlPullParser parser) throws IOException, XmlPullParserException {
        ArrayList osmElements = (ArrayList) results;
        parser.require(XmlPullParser.START_TAG, null, "osm");
        List<String> primaryTypes = (List<String>) tagKeys;
        Context context = (Context) listeners;

        // Runs until the END_TAG that closes osm; text and whitespace events are skipped, and the
        // task gets a progress call after each top-level child, including skipped ones.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }

            String type = parser.getName();
            if (type.equals("node") || type.equals("way") || type.equals("relation")) {
                Map<String, HashMap<String, Triple<String, Location, List<Location>>>> elementsMap = (HashMap<String, HashMap<String, Triple<String, Location, List<Location>>>>) cache;
                LocationInfo currentLocation = (LocationInfo) connection;
                List<String> primaryValues = (List<String>) tagValues;

                parser.require(XmlPullParser.START_TAG, null, type);
                // Each element starts from a fresh Place with placeholder values, and the child
                // tags below fill them in.
                byte placeType = 1;
                String category = "";
                String display = "";
                String id = "";
                Bundle extras = new Bundle();
                // The icon type stays "default" unless a primary tag sets it; the id is taken from
                // the element's id attribute when present.
                PlaceMetadata metadata = new PlaceMetadata(2, "", "default", "", "", extras);
                String elementId = parser.getAttributeValue(null, "id");
                if (elementId != null) {
                    metadata.id = elementId;
                }
                // Only nodes carry lat/lon attributes; for ways and relations this Location keeps
                // its default coordinates until a center child or a later package-specific step
                // replaces it, so the distance and bearing below are provisional for them.
                Location placeLocation = new Location("db");
                if (type.equals("node")) {
                    String lat = parser.getAttributeValue(null, "lat");
                    placeLocation.setLatitude(Double.parseDouble(lat));
                    String lon = parser.getAttributeValue(null, "lon");
                    placeLocation.setLongitude(Double.parseDouble(lon));
                }
                // This resource string is the placeholder name, and later steps compare place.name
                // with it to tell whether the element got a real name.
                String notAvailable = context.getString(2132017607);
                LocationFlags flags = new LocationFlags();
                LocationInfo placeLocationInfo = new LocationInfo(placeLocation, flags);
                Location userLocation = currentLocation.location;
                float distanceToPlace = userLocation.distanceTo(placeLocation);
                float bearingToPlace = userLocation.bearingTo(placeLocation);
                Bundle placeExtras = new Bundle();
                ArrayList addressFields = new ArrayList();
                ArrayList descriptionList = new ArrayList();
                Place place = new Place(notAvailable, placeLocationInfo, distanceToPlace, bearingToPlace,
                        category, display, id, placeType, placeExtras, metadata, addressFields, descriptionList);
                ArrayList placeNodes = new ArrayList();

                // Decides later whether the place is added to results; elements without any
                // primary tag can still be recorded for reference lookups.
                boolean containsPrimaryTag = false;
                while (parser.next() != XmlPullParser.END_TAG) {
                    if (parser.getEventType() != XmlPullParser.START_TAG) {
                        continue;
                    }

                    String tagName = parser.getName();
                    if (tagName.equals("tag")) {
                        parser.require(XmlPullParser.START_TAG, null, "tag");
                        String key = parser.getAttributeValue(null, "k");
                        String value = parser.getAttributeValue(null, "v");

                        // A tag is primary when its key is listed and its value is accepted. For
                        // example, with keys [amenity] and values [fuel, parking], k=amenity
                        // v=fuel matches, while v=bench does not and falls through to the detail
                        // switch. If the first accepted value is empty, any value of a listed key
                        // matches.
                        if (primaryTypes.contains(key) && (primaryValues.get(0).isEmpty() || primaryValues.contains(value))) {
                            containsPrimaryTag = true;

                            // When an element has several primary tags, each one overwrites
                            // iconType, so the last matching tag decides the icon.
                            if (key.equals("amenity")) {
                                if (value.equals("bank") || value.equals("atm")) {
                                    metadata.iconType = "atm";
                                } else if (value.equals("place_of_worship")) {
                                    metadata.iconType = "church";
                                } else if (value.equals("fast_food")) {
                                    metadata.iconType = "ff";
                                } else if (value.equals("fuel")) {
                                    metadata.iconType = "fuel";
                                } else if (value.equals("parking")) {
                                    metadata.iconType = "parking";
                                } else if (value.equals("pharmacy")) {
                                    metadata.iconType = "pharmacy";
                                } else if (value.equals("restaurant")) {
                                    metadata.iconType = "restaurant";
                                } else if (value.equals("toilets")) {
                                    metadata.iconType = "toilet";
                                } else {
                                    metadata.iconType = "default";
                                }
                            } else if (key.equals("tourism")) {
                                if (value.equals("attraction")) {
                                    metadata.iconType = "attraction";
                                } else if (value.equals("camp_site") || value.equals("caravan_site")) {
                                    metadata.iconType = "camping";
                                } else if (value.equals("guest_house") || value.equals("hotel")) {
                                    metadata.iconType = "hotel";
                                } else {
                                    metadata.iconType = "default";
                                }
                            } else if (key.equals("shop")) {
                                if (value.equals("bakery")) {
                                    metadata.iconType = "bakery";
                                } else if (value.equals("supermarket") || value.equals("chemist")) {
                                    metadata.iconType = "shop";
                                } else {
                                    metadata.iconType = "default";
                                }
                            } else if (key.equals("historic")) {
                                metadata.iconType = "history";
                            } else if (key.equals("leisure")) {
                                if (value.equals("playground")) {
                                    metadata.iconType = "playground";
                                } else {
                                    metadata.iconType = "default";
                                }
                            } else {
                                metadata.iconType = "default";
                            }

                            // Package-name checks like this one switch behaviour per app build;
                            // here a primary drinking_water amenity counts as a "yes".
                            if (context.getPackageName().contains("waterlocator")
                                    && key.equals("amenity") && value.equals("drinking_water")) {
                                place.drinkingWater = AppUtils.formatOptionalTag(context, "yes");
                            }
                        } else {
                            // Handles non-primary tags, including a listed key whose value was not
                            // accepted; keys without a case are ignored.
                            switch (key) {
                                case "addr:city":
                                    place.locationInfo.address.city = value;
                                    break;
                                case "addr:country":
                                    place.locationInfo.address.country = value;
                                    break;
                                case "addr:housenumber":
                                    place.locationInfo.address.houseNumber = value;
                                    break;
                                case "addr:postcode":
                                    place.locationInfo.address.postcode = value;
                                    break;
                                case "addr:street":
                                    place.locationInfo.address.street = value;
                                    break;
                                case "drinking_water":
                                    if (PlaceSettings.getInstance().showDrinkingWater) {
                                        place.drinkingWater = AppUtils.formatOptionalTag(context, value);
                                    }
                                    break;
                                // The name tag always overwrites, while operator below fills the
                                // name only while it is still the placeholder. With operator
                                // before name, the name wins; with name before operator, the name
                                // is kept.
                                case "name":
                                    place.name = value;
                                    break;
                                // The value is parsed and re-serialised into normalised
                                // opening-hours text; if parsing fails, the error is logged and an
                                // empty string is stored.
                                case "opening_hours":
                                    String openingHours = "";
                                    try {
                                        InputStream is = new ByteArrayInputStream(value.getBytes());
                                        openingHours = Util.rulesToOpeningHoursString(new OpeningHoursParser(is).rules(false));
                                    } catch (Exception e) {
                                        ErrorLogger.getInstance().log(e);
                                    }
                                    place.openingHours = openingHours;
                                    break;
                                case "operator":
                                    String notAvailableString = context.getString(2132017607);
                                    if (place.name.equals(notAvailableString)) {
                                        place.name = value;
                                    }
                                    break;
                                case "wheelchair":
                                    // Maps the tag to a code: yes gives 2, limited 3, no 4, and
                                    // any other value, including an unusual spelling, gives 1.
                                    byte wheelchairAccess;
                                    switch (value) {
                                        case "limited":
                                            wheelchairAccess = 3;
                                            break;
                                        case "no":
                                            wheelchairAccess = 4;
                                            break;
                                        case "yes":
                                            wheelchairAccess = 2;
                                            break;
                                        default:
                                            wheelchairAccess = 1;
                                    }
                                    place.wheelchair = wheelchairAccess;
                                    break;
                                case "website":
                                    place.website = value;
                                    break;
                                // Only the exact values "yes" and "no" add a localized detail
                                // line; other fee values add nothing.
                                case "fee":
                                    if (PlaceSettings.getInstance().showFee) {
                                        String feeTagValue;
                                        switch (value) {
                                            case "no":
                                                feeTagValue = context.getString(2132017385);
                                                break;
                                            case "yes":
                                                feeTagValue = context.getString(2132017386);
                                                break;
                                            default:
                                                feeTagValue = "";
                                                break;
                                        }

                                        if (!feeTagValue.isEmpty()) {
                                            place.addDetail(feeTagValue);
                                        }
                                    }
                                    break;
                                case "maxspeed":
                                    String maxSpeed = context.getString(2132017474) + ": " + value;
                                    if (!maxSpeed.isEmpty()) {
                                        place.addDetail(maxSpeed);
                                    }
                                    break;
                                // Commas are turned into dots first, so "1234,5" parses as 1234.5
                                // before formatting; an unparseable value is logged and no detail
                                // is added.
                                case "ele":
                                    if (PlaceSettings.getInstance().showElevation) {
                                        String eleTagValue = "";
                                        try {
                                            String eleString = context.getString(2132017404)
                                                    + ": "
                                                    + AppUtils.formatHeight(context,
                                                    Double.parseDouble(value.replaceAll(",", ".")));
                                            eleTagValue = eleString;
                                        } catch (Exception e) {
                                            ErrorLogger.getInstance().log(e);
                                        }
                                        if (!eleTagValue.isEmpty()) {
                                            place.addDetail(eleTagValue);
                                        }
                                    }
                                    break;
                            }
                        }

                        // Each tag is an empty element; nextTag moves to its END_TAG and require
                        // checks it, leaving the parser before the next sibling.
                        parser.nextTag();
                        parser.require(XmlPullParser.END_TAG, null, "tag");
                    } else if (tagName.equals("center")) {
                        parser.require(XmlPullParser.START_TAG, null, "center");
                        Location centerLocation = new Location("db");
                        centerLocation.setLatitude(Double.parseDouble(parser.getAttributeValue(null, "lat")));
                        centerLocation.setLongitude(Double.parseDouble(parser.getAttributeValue(null, "lon")));
                        LocationFlags centerFlags = new LocationFlags();
                        place.locationInfo = new LocationInfo(centerLocation, centerFlags);
                        place.distance = userLocation.distanceTo(centerLocation);
                        place.bearing = userLocation.bearingTo(centerLocation);
                        parser.nextTag();
                        parser.require(XmlPullParser.END_TAG, null, "center");
                    } else if (tagName.equals("member")) {
                        parser.require(XmlPullParser.START_TAG, null, "member");
                        String memberReference = parser.getAttributeValue(null, "ref");
                        String memberRole = parser.getAttributeValue(null, "role");
                        String memberType = parser.getAttributeValue(null, "type");
                        if ((memberType.equals("node") || memberType.equals("way"))
                                && elementsMap.get(memberType).containsKey(memberReference)) {
                            Triple<String, Location, List<Location>> memberTriple =
                                    elementsMap.get(memberType).get(memberReference);
                            // Stop and platform roles become TransitStops, but a stop within 20 m
                            // of the last one added is dropped. For example, a platform 12 m from
                            // the previous stop is skipped, one 25 m away is added. Only the last
                            // stop is compared, not all of them.
                            if (memberRole.startsWith("stop") || memberRole.startsWith("platform")) {
                                if (place.stops.isEmpty()
                                        || place.stops.get(place.stops.size() - 1).location.distanceTo(memberTriple.getSecond()) > 20.0f) {
                                    place.stops.add(new TransitStop(memberTriple.getFirst(), memberTriple.getSecond()));
                                }
                            } else if (memberRole.isEmpty() || memberRole.equals("hail_and_ride")) {
                                if (memberType.equals("way")) {
                                    place.routes.add(memberTriple.getThird());
                                } else {
                                    List nodeRoute = new ArrayList();
                                    nodeRoute.add(memberTriple.getSecond());
                                    place.routes.add(nodeRoute);
                                }
                            }
                        }
                        parser.nextTag();
                        parser.require(XmlPullParser.END_TAG, null, "member");
                    } else if (tagName.equals("nd")) {
                        parser.require(XmlPullParser.START_TAG, null, "nd");
                        String ndReference = parser.getAttributeValue(null, "ref");
                        parser.nextTag();
                        parser.require(XmlPullParser.END_TAG, null, "nd");
                        Location ndLocation = null;
                        if (elementsMap.get("node").containsKey(ndReference)) {
                            ndLocation = elementsMap.get("node").get(ndReference).getSecond();
                        }
                        if (ndLocation != null) {
                            placeNodes.add(ndLocation);
                        }
                    } else {
                        // Any other child is skipped together with its subtree, so its nested tags
                        // are not read as the element's own.
                        skipElement(parser);
                    }
                }

                // These adjustments run after every child is read, so they see the final name,
                // stops and routes.
                if (context.getPackageName().contains("aroundme")) {
                    String notAvailableString = context.getString(2132017607);
                    if (place.name.equals(notAvailableString)) {
                        String name = AppUtils.getStringByName(context,
                                "poi_name_" + metadata.iconType);
                        place.name = name;
                    }
                }
                if (context.getPackageName().contains("transportlocator")) {
                    // Pick the stop nearest to the user
                    TransitStop closestStop = null;
                    for (TransitStop stop : place.stops) {
                        // With equal distances the earlier stop is kept; the chosen stop's name is
                        // placed before the original name, which goes in parentheses on a new
                        // line.
                        if (closestStop == null
                                || userLocation.distanceTo(stop.location) < userLocation.distanceTo(closestStop.location)) {
                            closestStop = stop;
                        }
                    }
                    if (closestStop != null) {
                        Location closestStopLocation = closestStop.location;
                        String closestStopName = closestStop.name;
                        place.name = closestStopName + "\n(" + place.name + ")";
                        LocationFlags stopFlags = new LocationFlags();
                        place.locationInfo = new LocationInfo(closestStopLocation, stopFlags);
                        place.distance = userLocation.distanceTo(closestStopLocation);
                        place.bearing = userLocation.bearingTo(closestStopLocation);
                    }
                }
                // For this build a place with at least one non-empty route is moved to the first
                // point of its first route.
                if (context.getPackageName().contains("hikinglocator")
                        && !place.routes.isEmpty() && !place.routes.get(0).isEmpty()) {
                    Location startingLocation = place.routes.get(0).get(0);
                    LocationFlags startFlags = new LocationFlags();
                    place.locationInfo = new LocationInfo(startingLocation, startFlags);
                    place.distance = userLocation.distanceTo(startingLocation);
                    place.bearing = userLocation.bearingTo(startingLocation);
                }
                // Fills an empty drinking-water value with the formatted form of an empty tag, so
                // a value is set for every place in this build.
                if (context.getPackageName().contains("waterlocator") && place.drinkingWater.isEmpty()) {
                    place.drinkingWater = AppUtils.formatOptionalTag(context, "");
                }

                if (containsPrimaryTag) {
                    String notAvailableString = context.getString(2132017607);
                    boolean removeUnnamedPlaces = PlaceSettings.getInstance().hideUnnamed;
                    boolean noName = place.name.equals(notAvailableString);
                    // A place is added unless it is unnamed while hiding unnamed places is on, or
                    // it matches a place already in results under SamePlacePredicate; that check
                    // scans the whole list for each new place.
                    if (!(removeUnnamedPlaces && noName) && !osmElements.stream().anyMatch(new SamePlacePredicate(place))) {
                        osmElements.add(place);
                    }
                }

                // Nodes and ways are recorded whether or not they had a primary tag, so untagged
                // nodes can still serve as way points and stops. The stored name and location are
                // those after all adjustments above.
                if (includeRelations && elementId != null && (type.equals("node") || type.equals("way"))) {
                    Map<String, Triple<String, Location, List<Location>>> specificElementsMap =
                            elementsMap.get(type);
                    String placeNameForTriple = place.name;
                    Location placeLocationForTriple = place.locationInfo.location;
                    Triple<String, Location, List<Location>> triple =
                            new Triple<>(placeNameForTriple, placeLocationForTriple, placeNodes);
                    specificElementsMap.put(elementId, triple);
                }
            } else {
                skipElement(parser);
            }

            ((PlacesLoadTask) config).publishRunning();
        }
    }

    /**
     * Reads a line-based stream of JSON messages, handling each one once a closing brace arrives,
     * until the stream ends, the feature is reported disabled, or no listeners remain.
     */
    public void readUpdates(InputStream inputStream) throws IOException {
        BufferedReader reader =
                new BufferedReader(new InputStreamReader(inputStream, "utf-8"));
        String line;
        String buffer = "";
        // readLine drops line breaks, so a message split across lines is joined without them
        // before parsing.
        while ((line = reader.readLine()) != null) {
            buffer += line;
            // Processing waits for a line containing "}" and then keeps the text from the first
            // "{" to the last "}" (character codes 123 and 125). For example, buffer
            // `data:{"a":1}` becomes `{"a":1}`.
            if (line.contains("}")) {
                int firstBrace = buffer.indexOf(123);
                int lastBrace = buffer.lastIndexOf(125);
                // When no brace pair is found in order, the buffer is cleared and the loop reads
                // on.
                if (firstBrace >= 0 && lastBrace >= 0 && firstBrace < lastBrace) {
                    String jsonMessage = buffer.substring(firstBrace, lastBrace + 1);
                    buffer = jsonMessage;
                } else {
                    buffer = "";
                }

                if (buffer.isEmpty()) {
                    continue;
                }

                try {
                    JSONObject json = new JSONObject(buffer);
                    // A true featureDisabled flag goes to the separate error listener, and reading
                    // stops.
                    boolean isFeatureDisabled = json.has("featureDisabled")
                            && json.getBoolean("featureDisabled");
                    if (isFeatureDisabled) {
                        UpdateListener errorListener = (UpdateListener) this.tagKeys;
                        new IllegalStateException("The server is temporarily unavailable. Try again in a few minutes.");
                        errorListener.onUpdate();
                        break;
                    }

                    boolean listenerIsEmpty;
                    // Locks the same monitor as notifyListeners, so this check does not overlap a
                    // notification pass.
                    synchronized (this) {
                        listenerIsEmpty = ((LinkedHashSet) listeners).isEmpty();
                    }
                    if (listenerIsEmpty) {
                        break;
                    }

                    // Compares with the version kept in preferences, which counts as 0 when
                    // absent. For example, stored 5 and message 7 schedules a query with 3
                    // attempts for version 7, while 7 or lower does nothing.
                    if (json.has("latestTemplateVersionNumber")) {
                        RemoteConfig configService = (RemoteConfig) this.config;
                        long currentTemplateVersion =
                                PreferenceHelper.getPreferences(configService.context).getLong("last_template_version", 0L);
                        long latestTemplateVersion =
                                json.getLong("latestTemplateVersionNumber");
                        if (latestTemplateVersion > currentTemplateVersion) {
                            this.scheduleRetry(3, latestTemplateVersion);
                        }
                    }
                } catch (JSONException e) {
                    IOException error = new IOException("Unable to parse config update message.",
                            e.getCause());
                    notifyListeners();
                    Log.e("FirebaseRemoteConfig", "Unable to parse latest config update message.",
                            e);
                }
                // Clears the buffer after each handled message so the next one starts from empty
                // text.
                buffer = "";
            }
        }

        reader.close();
    }

    /**
     * Reads the update stream from the HTTP connection until it ends or fails; a null connection
     * makes this a no-op.
     */
    public void runConnection() {
        HttpURLConnection loadConnection = (HttpURLConnection) this.connection;
        if (loadConnection == null) {
            return;
        }

        InputStream inputStream = null;
        try {
            inputStream = loadConnection.getInputStream();
            readUpdates(inputStream);
        } catch (IOException e) {
            // I/O errors end the read quietly; they are only logged at debug level, and not at all
            // when includeRelations is true.
            if (!includeRelations) {
                Log.d("FirebaseRemoteConfig", "Real-time connection was closed due to an exception.", e);
            }
        } finally {
            // Closes the stream even after an error; a failure while closing is only logged.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    Log.d("FirebaseRemoteConfig", "Exception thrown when closing connection stream. Retrying connection...", e);
                }
            }
        }
    }

    // Skips the current element together with all of its nested children.
    public static void skipElement(XmlPullParser parser) throws IOException, XmlPullParserException {
        // Must be called while positioned on a START_TAG; on return the parser sits on the
        // matching END_TAG.
        if (parser.getEventType() != XmlPullParser.START_TAG) {
            throw new IllegalStateException();
        }
        // Counts nesting depth. For example, starting on <a> in <a><b/></a>: <b> raises depth to
        // 2, </b> drops it to 1, and </a> drops it to 0 and stops.
        int depth = 1;
        while (depth != 0) {
            int next = parser.next();
            if (next == XmlPullParser.START_TAG) {
                depth++;
            } else if (next == XmlPullParser.END_TAG) {
                depth--;
            }
        }
    }

    /**
     * Calls onUpdate on each registered listener in insertion order while holding the instance
     * lock, so listener code runs under that lock.
     */
    public synchronized void notifyListeners() {
        Iterator it = ((LinkedHashSet) listeners).iterator();
        while (it.hasNext()) {
            ((UpdateListener) it.next()).onUpdate();
        }
    }

    /**
     * Stops and notifies all listeners when no query attempts remain; otherwise schedules a
     * ResultRunnable with mode 1, the attempt count and the version number.
     */
    public void scheduleRetry(int numberOfTemplateVersionsToQuery, long currentVersionNumber) {
        if (numberOfTemplateVersionsToQuery == 0) {
            new IllegalStateException("Unable to fetch the latest version of the template.");
            notifyListeners();
            return;
        }

        // nextInt(4) gives a delay of 0 to 3 whole seconds before the scheduled runnable runs.
        int randomRetryTime = ((Random) cache).nextInt(4);
        ((ScheduledExecutorService) tagValues).schedule(
                new ResultRunnable(this, numberOfTemplateVersionsToQuery, 1, currentVersionNumber),
                randomRetryTime, TimeUnit.SECONDS);
    }
}
