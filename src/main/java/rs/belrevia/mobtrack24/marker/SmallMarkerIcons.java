/*
 * Lazily creates one shared holder of small marker bitmaps and makes per-vehicle icons from it. A
 * speed above zero gives a small arrow rotated by heading; otherwise the icon is an unrotated gray
 * ball for status 0 or a green ball for any other status. Drawables are resolved by name in the
 * constructor, so the Context passed to the first getInstance call decides which resources are
 * used, and later contexts are ignored. Unlike MarkerIcons, it returns plain Bitmaps rather than
 * descriptors.
 */
package rs.belrevia.mobtrack24.marker;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

public class SmallMarkerIcons {

    private Paint paint;
    /**
     * Null when the named drawable is missing, because getIdentifier then returns 0.
     */
    private Bitmap arrowBitmap;
    private Bitmap grayBitmap;
    private Bitmap greenBitmap;

    private static SmallMarkerIcons instance = null;

    private SmallMarkerIcons(Context context) {
        Resources resources = context.getResources();
        String packageName = context.getPackageName();
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setFilterBitmap(true);

        int resId = resources.getIdentifier("green_arrow_small", "drawable", packageName);
        if (resId > 0) {
            arrowBitmap = BitmapFactory.decodeResource(resources, resId);
        }
        resId = resources.getIdentifier("gray_ball", "drawable", packageName);
        if (resId > 0) {
            grayBitmap = BitmapFactory.decodeResource(resources, resId);
        }
        resId = resources.getIdentifier("green_ball", "drawable", packageName);
        if (resId > 0) {
            greenBitmap = BitmapFactory.decodeResource(resources, resId);
        }

    }
    public static SmallMarkerIcons getInstance(Context context) {
        if (instance == null) {
            instance = new SmallMarkerIcons(context);
        }
        return instance;
    }

    public Bitmap createArrowBitmap(int angle, int speed, int status) {
        Bitmap origin;
        if (speed > 0) {
            origin = arrowBitmap;
            // The heading is clamped to 0..359, not wrapped, so 370 is drawn as 359.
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

        // The canvas has the source's size, so the rotation about the centre stays within the
        // original bounds.
        Bitmap bm = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas();
        canvas.setBitmap(bm);

        Matrix m = new Matrix();
        m.setRotate(angle, width / 2, height / 2);
        canvas.drawBitmap(origin, m, paint);

         return bm;
    }

}
