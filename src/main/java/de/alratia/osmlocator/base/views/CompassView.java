package de.alratia.osmlocator.base.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * An arrow pointing to a place: its bearing from north, less the screen's rotation. The arrow is
 * grey while the location fix is too coarse for the place's distance.
 */
public class CompassView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path arrow = new Path();
    public float bearing;
    public int orientation;
    public boolean accurateEnough;

    public CompassView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBearing(float bearing) {
        this.bearing = bearing;
        invalidate();
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
        invalidate();
    }

    public void setIsAccurateEnough(boolean accurateEnough) {
        this.accurateEnough = accurateEnough;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float width = getWidth();
        float height = getHeight();
        arrow.reset();
        arrow.moveTo(width / 2.0f, 0.0f);
        arrow.lineTo(width, height);
        arrow.lineTo(width / 2.0f, height * 0.75f);
        arrow.lineTo(0.0f, height);
        arrow.close();
        paint.setColor(accurateEnough ? Color.rgb(0x1e, 0x88, 0xe5) : Color.GRAY);
        canvas.save();
        canvas.rotate(bearing - orientation, width / 2.0f, height / 2.0f);
        canvas.drawPath(arrow, paint);
        canvas.restore();
    }
}
