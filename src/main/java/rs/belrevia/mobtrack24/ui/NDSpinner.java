/*
 * Both setSelection overloads compare the requested position with the current one before calling
 * the superclass, then call the listener themselves only when they matched. A changed position is
 * left to Spinner's own notification, so the listener hears about each call once. The view and
 * item id passed are read after the superclass call.
 */
package rs.belrevia.mobtrack24.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Spinner;

/**
 * Spinner that also dispatches onItemSelected when the already selected item is selected again.
 *
 * Detects whether the selected position before setSelection is the same as the requested one
 * and, if so, calls the listener itself, since Spinner does not.
 */
public class NDSpinner extends Spinner {

    @SuppressWarnings("unused")
    public NDSpinner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @SuppressWarnings("unused")
    public NDSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setSelection(int position, boolean animate) {
        // Must be read before super.setSelection, since afterwards the current position always
        // equals the requested one.
        boolean sameSelected = position == getSelectedItemPosition();
        super.setSelection(position, animate);
        // With no listener nothing happens. Example: item 2 selected, setSelection(2, true) calls
        // the listener directly with position 2; setSelection(3, true) adds no extra call.
        if (sameSelected && getOnItemSelectedListener() != null) {
            // Conditionally call the handler if we have re-selected the same item
            getOnItemSelectedListener().onItemSelected(this, getSelectedView(),
                    position, getSelectedItemId());
        }
    }

    @Override
    public void setSelection(int position) {
        // Same check repeated so a re-selection is reported whichever overload is called.
        boolean sameSelected = position == getSelectedItemPosition();
        super.setSelection(position);
        if (sameSelected && getOnItemSelectedListener() != null) {
            // Conditionally call the handler if we have re-selected the same item
            getOnItemSelectedListener().onItemSelected(this, getSelectedView(),
                    position, getSelectedItemId());
        }
    }
}
