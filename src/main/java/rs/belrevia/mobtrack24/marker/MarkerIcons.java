/*
 * Builds map marker bitmaps for vehicles from three drawables decoded once in the constructor: an
 * arrow for moving vehicles and gray or green location pins for standing ones. The arrow and
 * labeled variants share one selection rule. A speed above zero picks the arrow, rotated about its
 * centre by the heading clamped to 0..359. Otherwise the angle is forced to 0, and status 0 picks
 * gray while any other status picks green. The text icons instead draw a string onto a drawable
 * resource id supplied by the caller, with all sizes scaled by screen density.
 */
package rs.belrevia.mobtrack24.marker;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;

public class MarkerIcons {

    /**
     * Kept so createTextIcon and createScaledLabelBitmap can decode drawables by resource id after
     * construction.
     */
    private Resources resources;

    /**
     * Each bitmap stays null when getIdentifier finds no drawable of that name, because it then
     * returns 0 and the decode is skipped.
     */
    private Bitmap arrowBitmap;
    private Bitmap grayBitmap;
    private Bitmap greenBitmap;
    private Paint bitmapPaint;

    /**
     * Black anti-aliased text and a light gray fill, used only by createLabeledArrowIcon for the
     * name strip above the icon.
     */
    private Paint textPaint = new Paint();
    private Paint borderPaint = new Paint();

    /**
     * Density-scaled spacing for the labeled icon: padding is 2 dp and textSize is 11 dp truncated
     * to whole pixels, so density 2.625 gives 28 px text and 5.25 px padding.
     */
    private float padding;
    private int textSize;
    private float density;

    public MarkerIcons(Context context) {
        resources = context.getResources();
        String packageName = context.getPackageName();

        // Filtering smooths the arrow when it is drawn rotated through a matrix.
        bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bitmapPaint.setFilterBitmap(true);

        density = context.getResources().getDisplayMetrics().density;

        textSize = (int)(11 * density);
        padding = 2 * density;

        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTextSize(textSize);
        textPaint.setColor(Color.BLACK);
        textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setColor(0xffd4d4d4);

        int resId = resources.getIdentifier("green_arrow", "drawable", packageName);
        if (resId > 0) {
            arrowBitmap = BitmapFactory.decodeResource(resources, resId);
        }
        resId = resources.getIdentifier("gray_location", "drawable", packageName);
        if (resId > 0) {
            grayBitmap = BitmapFactory.decodeResource(resources, resId);
        }
        resId = resources.getIdentifier("green_location", "drawable", packageName);
        if (resId > 0) {
            greenBitmap = BitmapFactory.decodeResource(resources, resId);
        }

    }

    public BitmapDescriptor createArrowIcon(int angle, int speed, int status) {
        Bitmap origin;
        if (speed > 0) {
            origin = arrowBitmap;
            // The heading is clamped rather than wrapped, so 400 becomes 359 and -10 becomes 0.
            if (angle > 359) {
                angle = 359;
            } else if (angle < 0) {
                angle = 0;
            }
        } else {
            angle = 0;
            if (status == 0) {
                origin = grayBitmap;
            } else {
                origin = greenBitmap;
            }
        }
        int width = origin.getWidth();
        int height = origin.getHeight();

        // The result has the source's size, and the rotation happens inside it about the centre,
        // so the icon does not grow.
        Bitmap bm = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas();
        canvas.setBitmap(bm);

        Matrix m = new Matrix();
        m.setRotate(angle, width >> 1, height >> 1);
        canvas.drawBitmap(origin, m, bitmapPaint);

        return BitmapDescriptorFactory.fromBitmap(bm);
    }

    public BitmapDescriptor createTextIcon(int icon, int color, String text) {

        Bitmap bm = BitmapFactory.decodeResource(resources, icon);
        // Decoded bitmaps are immutable and a Canvas can only draw into a mutable one, so a
        // mutable ARGB copy is made first.
        bm = bm.copy(Bitmap.Config.ARGB_8888, true);
        int textSize = (int) (14 * density);

        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(textSize);
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        paint.setColor(color);
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);

        Canvas canvas = new Canvas(bm);
        int pw = (int)paint.measureText(text);
        int w = canvas.getWidth();
        // Centres the text horizontally, then shifts it left by 2 dp; w/2 and pw/2 are integer
        // halves. With width 60, text 21 px wide and density 2, x = 30 - 10 - 4 = 16. The baseline
        // sits 4 dp below one text height from the top.
        float x = ((w / 2) - ((pw / 2))) - (2 * density);
        canvas.drawText(text, (int)x, (int)(textSize + (4 * density)), paint);

        return BitmapDescriptorFactory.fromBitmap(bm);
    }

    public Bitmap createScaledLabelBitmap(int icon, int color, String text) {

        Bitmap bm = BitmapFactory.decodeResource(resources, icon);

        // Shrinks the drawable to 75% per side, truncated, so 81x81 becomes 60x60, before drawing
        // a 9 dp bold label. The Bitmap itself is returned, not a descriptor.
        bm = Bitmap.createScaledBitmap(bm,(int)(bm.getWidth()*0.75),(int)(bm.getHeight()*0.75), false);
        int textSize = (int) (9 * density);

        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(textSize);
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        paint.setColor(color);
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);

        Canvas canvas = new Canvas(bm);
        int pw = (int) paint.measureText(text);
        int w = canvas.getWidth();
        // Uses the same centring as createTextIcon, with a 1.5 dp left shift and a baseline 5 dp
        // below one text height.
        double x = ((w / 2) - ((pw / 2))) - (1.5 * density);
        canvas.drawText(text, (int) x, (int) (textSize + (5 * density)), paint);

        return bm;
    }

    public BitmapDescriptor createLabeledArrowIcon(String text, int angle, int speed, int status) {
        Bitmap origin;
        if (speed > 0) {
            origin = arrowBitmap;
            if (angle > 359) {
                angle = 359;
            } else if (angle < 0) {
                angle = 0;
            }
        } else {
            angle = 0;
            if (status == 0) {
                origin = grayBitmap;
            } else {
                origin = greenBitmap;
            }
        }

        // Labels of 20 or more characters keep the first 7 and last 9 characters with an ellipsis
        // between them. A 25-character name yields 1 + 7 + 3 + 9 + 1 = 21 characters including the
        // spaces. Shorter text is used whole, and the end spaces give a margin because the text is
        // drawn at x 0.
        String labelVal = " ";
        int len = text.length();
        if (len >= 20) {
            labelVal += text.substring(0, 7)
                    +  "..." + text.substring(len - 9, (len)) + " ";
        } else {
            labelVal += text + " ";
        }

        // The final width is the wider of the measured label and the icon, so the icon is never
        // cropped horizontally.
        int labelWidth = (int) (textPaint.measureText(labelVal));
        if (labelWidth < (origin.getWidth())) {
            labelWidth = origin.getWidth();
        }
        // The height stacks the text strip (textSize + padding), the icon, and one more padding
        // below it; density 2 with a 48 px icon gives 48 + 22 + 4 + 4 = 78.
        int labelHeight = (int) (origin.getHeight() + textSize + padding + padding);

        // ROTATED ARROW BITMAP
        int width = origin.getWidth();
        int height = origin.getHeight();

        Bitmap rotatedArrow = Bitmap.createBitmap( width, height, Bitmap.Config.ARGB_8888 );

        Canvas arrowCanvas = new Canvas();
        arrowCanvas.setBitmap(rotatedArrow);

        Matrix m = new Matrix();
        m.setRotate( angle, origin.getWidth() >> 1, origin.getHeight() >> 1 );
        arrowCanvas.drawBitmap(origin, m, bitmapPaint);

        // FINAL LABELED BITMAP DRAWING

        Bitmap finalBitmap = Bitmap.createBitmap(
                labelWidth,
                labelHeight,
                Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas();
        canvas.setBitmap(finalBitmap);

        // The icon goes below the strip, centred horizontally. The gray rect then covers only the
        // top band, and the text is drawn last so it lands on the gray fill with its baseline at
        // textSize.
        canvas.drawBitmap(
                rotatedArrow,
                ( labelWidth - origin.getWidth() ) / 2,
                textSize + padding,
                bitmapPaint);
        canvas.drawRect(
                0,
                0,
                labelWidth,
                textSize + padding,
                borderPaint);
        canvas.drawText(labelVal, 0, textSize, textPaint);

        return BitmapDescriptorFactory.fromBitmap(finalBitmap);
    }
}
