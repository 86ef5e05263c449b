/*
 * Paints a label marker into a fixed-size box: the top three quarters hold a rounded rectangle,
 * the bottom quarter holds a triangular pointer, and the label text is centred in the rectangle.
 */
package iconconfig;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import model.Label;

/**
 * A marker showing a place's label, such as a price: a rounded box on a pointer, of the given
 * size. Kind 0 is the narrow marker, 1 the wide one; a selected marker is filled in the accent
 * colour.
 */
public final class LabelMarkerDrawable extends Drawable {
    public final Context context;
    public final Label label;
    public final boolean selected;
    public final int width;
    public final int height;
    public final int kind;
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LabelMarkerDrawable(Context context, Label label, boolean selected, int width, int height, int kind) {
        this.context = context;
        this.label = label;
        this.selected = selected;
        this.width = width;
        this.height = height;
        this.kind = kind;
        // Centred alignment makes the x passed to drawText the middle of the text.
        paint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    public int getIntrinsicWidth() {
        // The marker's size is the one given at construction, not measured from the label.
        return width;
    }

    @Override
    public int getIntrinsicHeight() {
        return height;
    }

    @Override
    public void draw(Canvas canvas) {
        // Example: width 80 and height 40 give a 30-pixel box with 7.5-pixel corners, and a
        // pointer from x 32.5 to 47.5 narrowing down to (40, 40).
        float box = height * 0.75f;
        // The paint's colour is saved here and restored at the end, so draw leaves the shared
        // paint as it found it.
        int textColor = paint.getColor();
        paint.setColor(selected ? Color.rgb(0x1e, 0x88, 0xe5) : Color.WHITE);
        canvas.drawRoundRect(new RectF(0, 0, width, box), box / 4.0f, box / 4.0f, paint);
        Path pointer = new Path();
        pointer.moveTo(width / 2.0f - box / 4.0f, box);
        pointer.lineTo(width / 2.0f, height);
        pointer.lineTo(width / 2.0f + box / 4.0f, box);
        pointer.close();
        canvas.drawPath(pointer, paint);
        paint.setColor(selected ? Color.WHITE : Color.BLACK);
        // Subtracting half of ascent plus descent puts the text's vertical middle on the box's
        // middle line.
        canvas.drawText(label.label, width / 2.0f, box / 2.0f - (paint.descent() + paint.ascent()) / 2.0f, paint);
        paint.setColor(textColor);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
