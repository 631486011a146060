/*
 * A ViewPager that ignores touch: not intercepting leaves every event to the child page, and not
 * handling events stops the pager itself from dragging, so pages change only from code.
 */
package rs.belrevia.mobtrack24.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class NonSwipeableViewPager extends ViewPager {

    public NonSwipeableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // Pages change only through the tab buttons; swipes stay with the page (the map pans).
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }
}
