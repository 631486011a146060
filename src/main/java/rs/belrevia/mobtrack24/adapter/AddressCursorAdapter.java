/*
 * Binds each row of an address cursor into a list item by reading columns by position instead of
 * through a from/to mapping. Columns 1 and 2 fill the title and subtitle. The shared address
 * loader fills the third subtitle from the coordinates in columns 3 and 4. Three integer columns
 * draw an arrow icon, and column 8 fills the last line.
 */
package rs.belrevia.mobtrack24.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import rs.belrevia.mobtrack24.R;
import rs.belrevia.mobtrack24.net.AddressLoader;
import rs.belrevia.mobtrack24.net.AppRegistry;
import rs.belrevia.mobtrack24.marker.SmallMarkerIcons;

public class AddressCursorAdapter extends SimpleCursorAdapter {
    public AddressCursorAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags) {
        // The superclass gets no cursor and no target view ids, so nothing is bound by column
        // mapping and bindView does all the work.
        super(context, layout, null, from, null, flags);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        TextView title = (TextView) view.findViewById(R.id.title);
        title.setText(cursor.getString(1));

        TextView subtitle = (TextView) view.findViewById(R.id.subtitle);
        subtitle.setText(cursor.getString(2));

        TextView subtitle2 = (TextView) view.findViewById(R.id.subtitle2);
        // An empty column 4 hides the line with GONE, so it takes no space. Otherwise the loader
        // writes the looked-up address into subtitle2.
        if (cursor.getString(4).length() > 0) {
            subtitle2.setVisibility(View.VISIBLE);
            AddressLoader addressLoader = AppRegistry.getAddressLoader();
            addressLoader.displayAddress(cursor.getDouble(3), cursor.getDouble(4), subtitle2);
        } else {
            subtitle2.setVisibility(View.GONE);
        }

        ImageView imageView = (ImageView) view.findViewById(R.id.icon);
        SmallMarkerIcons markerIcons = SmallMarkerIcons.getInstance(context);

        // Columns 5 to 7 are read as text and parsed with Integer.parseInt, so an empty or
        // non-numeric value throws NumberFormatException while binding.
        Bitmap b = markerIcons.createArrowBitmap(Integer.parseInt(cursor.getString(5)), Integer.parseInt(cursor.getString(6)), Integer.parseInt(cursor.getString(7)));
        imageView.setImageBitmap(b);

        TextView subtitle3 = (TextView) view.findViewById(R.id.subtitle3);
        subtitle3.setText(cursor.getString(8));
    }
}
