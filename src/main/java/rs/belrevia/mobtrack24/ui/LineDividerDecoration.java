/*
 * RecyclerView divider that draws the app's own line drawable; when that drawable cannot be
 * loaded, the divider DividerItemDecoration set up itself is kept.
 */
package rs.belrevia.mobtrack24.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;

import rs.belrevia.mobtrack24.R;

public class LineDividerDecoration extends DividerItemDecoration {

    public LineDividerDecoration(Context context, int orientation) {
        super(context, orientation);
        Drawable divider = ContextCompat.getDrawable(context,
                R.drawable.recycler_view_line_divider);
        // setDrawable rejects null, so the default stays in place rather than crashing.
        if (divider != null) {
            setDrawable(divider);
        }
    }
}
