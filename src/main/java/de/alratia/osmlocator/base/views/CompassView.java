/*
 * Draws one filled arrow, rotated around the view's centre by the place's bearing less the sensor
 * heading and the orientation value the caller sets. The three setters and each sensor reading
 * store a value and call invalidate, so the next onDraw uses the latest of them.
 */
package de.alratia.osmlocator.base.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.AttributeSet;
import android.view.View;

/**
 * An arrow pointing to a place: its bearing from north, less the device's heading and the
 * screen's rotation. The heading comes from the rotation-vector sensor while the view is in a
 * window. The arrow is grey while the location fix is too coarse for the place's distance.
 */
public class CompassView extends View implements SensorEventListener {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path arrow = new Path();
    private final float[] rotationMatrix = new float[9];
    private final float[] orientationAngles = new float[3];
    public float bearing;
    /**
     * Must be given in degrees, as onDraw subtracts it straight from the rotation angle.
     */
    public int orientation;
    public boolean accurateEnough;
    // The device's heading in degrees from north
    public float azimuth;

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
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        SensorManager sensorManager = (SensorManager) getContext().getSystemService(Context.SENSOR_SERVICE);
        Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
        // A device without a rotation-vector sensor gets no updates, so the azimuth stays 0 and
        // the arrow shows the raw bearing.
        if (sensor != null) {
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Unregistering on detach pairs with the registration on attach, so sensor updates stop
        // when the view leaves the window.
        super.onDetachedFromWindow();
        ((SensorManager) getContext().getSystemService(Context.SENSOR_SERVICE)).unregisterListener(this);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        SensorManager.getRotationMatrixFromVector(rotationMatrix, event.values);
        SensorManager.getOrientation(rotationMatrix, orientationAngles);
        // getOrientation gives the azimuth in radians from -π to π, so the stored heading runs
        // from -180 to 180 degrees.
        azimuth = (float) Math.toDegrees(orientationAngles[0]);
        invalidate();
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float width = getWidth();
        float height = getHeight();
        arrow.reset();
        // For a 100 by 100 view: tip at (50, 0), corners at (100, 100) and (0, 100), and a notch
        // back up at (50, 75).
        arrow.moveTo(width / 2.0f, 0.0f);
        arrow.lineTo(width, height);
        arrow.lineTo(width / 2.0f, height * 0.75f);
        arrow.lineTo(0.0f, height);
        arrow.close();
        paint.setColor(accurateEnough ? Color.rgb(0x1e, 0x88, 0xe5) : Color.GRAY);
        canvas.save();
        // Example: bearing 90, azimuth 30 and orientation 0 turn the upward arrow 60 degrees
        // clockwise; save and restore keep the rotation off any later drawing.
        canvas.rotate(bearing - azimuth - orientation, width / 2.0f, height / 2.0f);
        canvas.drawPath(arrow, paint);
        canvas.restore();
    }
}
