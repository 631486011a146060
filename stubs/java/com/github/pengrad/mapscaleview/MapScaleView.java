/*
 * Stand-in for the map scale bar view, which no registry here serves: it works out the length
 * that a bar of up to 100 dp stands for at the camera's zoom and latitude, and draws it as text.
 */
package com.github.pengrad.mapscaleview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class MapScaleView extends View {
    private static final int[] STEPS = {1, 2, 5};
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String text = "";

    public MapScaleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.BLACK);
        paint.setTextSize(12 * getResources().getDisplayMetrics().density);
    }

    /** Called by the app once at start, as its layout sets the bar up. */
    public void b() {
    }

    /** Called by the app once at start, as its layout sets the bar up. */
    public void c(boolean enabled) {
    }

    /** Follows the camera: the scale for this zoom at this latitude. */
    public void update(float zoom, double latitude) {
        float density = getResources().getDisplayMetrics().density;
        double metersPerPixel = 156543.03392 * Math.cos(Math.toRadians(latitude)) / Math.pow(2, zoom) / density;
        double maxMeters = metersPerPixel * 100;
        double length = 1;
        for (double power = 1; power <= maxMeters; power *= 10) {
            for (int step : STEPS) {
                if (power * step <= maxMeters) {
                    length = power * step;
                }
            }
        }
        text = length >= 1000 ? (long) (length / 1000) + " km" : (long) length + " m";
        invalidate();
    }

    public String getText() {
        return text;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Only the length text is drawn here; the library's MapScaleView also draws the scale bar
        // itself.
        canvas.drawText(text, 0, paint.getTextSize(), paint);
    }
}
