/*
 * The constructor reads the current iconconfig.xml into the colour and letter maps, then starts
 * the downloader. getIcons draws a type's five images on first request and caches them by icon
 * type. onIconConfigDownloaded empties that cache and reads the file again, so later requests are
 * drawn with the new colours. All the maps are plain HashMaps read and cleared by these methods
 * without locking.
 */
package app.iconconfig;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import app.maps.overlay.AppUtils;
import app.maps.overlay.ErrorLogger;
import app.model.Place;
import model.PlaceIcons;

/**
 * Draws each icon type's list icon and markers: a disc of the type's colour with its letter. The
 * colours and letters come from iconconfig.xml in the files directory, which IconConfigDownloader
 * refreshes at each start ({@code <icon type="fuel" color="#e65100" letter="F"/>} elements), and
 * from defaults for the types it doesn't list.
 */
public final class MarkerIconFactory {
    public static MarkerIconFactory instance;
    public final Context context;
    public final float density;
    /**
     * The cache of drawn images, by icon type. It is filled only by getIcons and emptied only by
     * onIconConfigDownloaded.
     */
    public final HashMap<String, PlaceIcons> icons = new HashMap<>();
    public final HashMap<String, Integer> colors = new HashMap<>();
    public final HashMap<String, String> letters = new HashMap<>();

    public MarkerIconFactory(Context context) {
        this.context = context;
        this.density = context.getResources().getDisplayMetrics().density;
        // The file already on disk is read before the downloader is started.
        readConfig();
        new IconConfigDownloader(this).execute();
    }

    public static MarkerIconFactory getInstance() {
        MarkerIconFactory current = instance;
        if (current != null) {
            return current;
        }
        throw new IllegalArgumentException("MarkerIconFactory.instance must be set before MarkerIconFactory.getInstance()");
    }

    // The icons are drawn again from the new file
    public void onIconConfigDownloaded() {
        // readConfig clears colours and letters itself. The image cache is cleared here, so no
        // bitmap drawn from the old file survives.
        icons.clear();
        readConfig();
    }

    private void readConfig() {
        colors.clear();
        letters.clear();
        File file = new File(context.getFilesDir(), "iconconfig.xml");
        // Without the file both maps stay empty, and every type falls back to the defaults in
        // getIcons.
        if (!file.exists()) {
            return;
        }
        try (InputStream in = new FileInputStream(file)) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, null);
            for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && parser.getName().equals("icon")) {
                    String type = parser.getAttributeValue(null, "type");
                    colors.put(type, Color.parseColor(parser.getAttributeValue(null, "color")));
                    letters.put(type, parser.getAttributeValue(null, "letter"));
                }
            }
        } catch (IOException | XmlPullParserException | IllegalArgumentException e) {
            ErrorLogger.getInstance().logException(e);
        }
    }

    public PlaceIcons getIcons(Place place) {
        String type = place.metadata.iconType;
        PlaceIcons placeIcons = icons.get(type);
        if (placeIcons == null) {
            Integer configured = colors.get(type);
            // An unconfigured type gets a palette colour from its hash. For example, a hash of -7
            // with five palette colours gives 7 % 5 = 2, so mapColors[2] is used. The same type
            // always gets the same colour.
            int color = configured != null ? configured : AppUtils.mapColors[Math.abs(type.hashCode()) % AppUtils.mapColors.length];
            // The default letter is the type's first character in upper case, for example "fuel"
            // gives "F".
            String letter = letters.containsKey(type) ? letters.get(type) : type.substring(0, 1).toUpperCase();
            Bitmap plain = draw(color, Color.WHITE, letter, 32);
            // The plain 32 dp image is used both as a BitmapDrawable and as a bitmap. The other
            // three images are 44 dp with a white ring and 32 and 44 dp with a black ring.
            placeIcons = new PlaceIcons(new BitmapDrawable(context.getResources(), plain), plain, draw(color, Color.WHITE, letter, 44),
                    draw(color, Color.BLACK, letter, 32), draw(color, Color.BLACK, letter, 44));
            icons.put(type, placeIcons);
        }
        return placeIcons;
    }

    // A disc of the colour in a ring of the other, with the letter in the ring's colour
    private Bitmap draw(int color, int ringColor, String letter, int sizeDp) {
        // The size is converted from dp to pixels, for example 32 dp at density 2.0 gives 64 px.
        int size = (int) (sizeDp * density);
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(ringColor);
        canvas.drawCircle(size / 2.0f, size / 2.0f, size / 2.0f, paint);
        paint.setColor(color);
        // The inner disc is 2 dp smaller in radius, which leaves a ring 2 dp wide. At density 2.0
        // and 64 px that is a radius of 32 − 4 = 28 px.
        canvas.drawCircle(size / 2.0f, size / 2.0f, size / 2.0f - 2.0f * density, paint);
        paint.setColor(ringColor);
        paint.setTextSize(size / 2.0f);
        paint.setTextAlign(Paint.Align.CENTER);
        // ascent is negative, so subtracting half of descent + ascent moves the baseline down and
        // centres the glyphs vertically in the disc.
        canvas.drawText(letter, size / 2.0f, size / 2.0f - (paint.descent() + paint.ascent()) / 2.0f, paint);
        return bitmap;
    }
}
