/*
 * Backs an expandable list of vehicle groups, each holding its vehicles as children. A group row
 * shows only the group name. A child row shows an arrow icon from heading, speed and start, the
 * name, the GPS time with speed, an address the shared loader fills from the coordinates, and a
 * person line. Rows are recycled through convertView, so each bind sets every field it shows.
 */
package rs.belrevia.mobtrack24.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import rs.belrevia.mobtrack24.R;
import rs.belrevia.mobtrack24.net.AddressLoader;
import rs.belrevia.mobtrack24.net.AppRegistry;
import rs.belrevia.mobtrack24.marker.SmallMarkerIcons;
import rs.belrevia.mobtrack24.entity.ExpandListGroup;
import rs.belrevia.mobtrack24.entity.VehicleObject;

public class VehicleExpandableAdapter extends BaseExpandableListAdapter {
    /**
     * Raw list of ExpandListGroup. getChild and getChildrenCount cast each group and read its
     * items, which getChildView then casts to VehicleObject.
     */
    private ArrayList groups;
    private LayoutInflater inflater;
    private SmallMarkerIcons markerIcons;

    public VehicleExpandableAdapter(Context context, ArrayList groups) {
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.groups = groups;
        // One icon helper, taken from the shared per-context instance, draws the arrows for every
        // child row.
        markerIcons = SmallMarkerIcons.getInstance(context);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        ArrayList items = ((ExpandListGroup) groups.get(groupPosition)).getItems();
        return items.get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {

        VehicleObject child = (VehicleObject) getChild(groupPosition, childPosition);

        if (convertView == null) {
            // A null root means the layout's own root layout parameters are not applied. The view
            // is created only when no recycled one is offered and is refilled below either way.
            convertView = inflater.inflate(R.layout.expandlist_child_item, null);
        }
        ImageView icon = (ImageView) convertView.findViewById(R.id.imgIcon);
        icon.setImageBitmap(markerIcons.createArrowBitmap(child.vectorAngle, child.vectorSpeed, child.start));

        TextView txtRegistration = (TextView) convertView.findViewById(R.id.txtRegistration);
        txtRegistration.setText(child.name);
        // The vehicle's tag is stored on the registration view so it can be read back from the row
        // view.
        txtRegistration.setTag(child.tag);

        TextView txtTime = (TextView) convertView.findViewById(R.id.txtTimeAndSpeed);
        String txt = child.gpsTime;
        // A null gpsTime gets no speed appended, and the view shows nothing. A time T with speed
        // 45 shows as "T / 45".
        if(txt != null){
            txt = txt +" / "+child.vectorSpeed;
        }
        txtTime.setText(txt);

        TextView txtAddress = (TextView) convertView.findViewById(R.id.txtAddress);
        // The lookup runs only when the row has a position. The loader writes the address into
        // txtAddress itself; a row with no position shows none.
        if (child.latLng != null) {
            AddressLoader addressLoader = AppRegistry.getAddressLoader();
            addressLoader.displayAddress(child.latLng.latitude, child.latLng.longitude, txtAddress);
        } else {
            // Clearing matters because a recycled convertView may still hold a previous vehicle's
            // address.
            AppRegistry.getAddressLoader().clearAddress(txtAddress);
        }

        // "n/a" placeholders in any case are dropped. A name alone gives "Driver " with a trailing
        // space, name and comment give "Driver (late)", and a comment alone gives "(late)".
        // personName and comment are dereferenced directly and must not be null.
        String person = "";
        if (!child.personName.equalsIgnoreCase("n/a")) {
            person = child.personName;
        }
        if (!person.isEmpty()) {
            person = person + " ";
        }
        if (!child.comment.isEmpty() && !child.comment.equalsIgnoreCase("n/a")) {
            person = person + "(" + child.comment + ")";
        }

        TextView txtPerson = (TextView) convertView.findViewById(R.id.txtPersonName);
        txtPerson.setText(person);

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        ArrayList items = ((ExpandListGroup) groups.get(groupPosition)).getItems();
        return items.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {

        ExpandListGroup group = (ExpandListGroup) groups.get(groupPosition);

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.expandlist_group_item, null);
        }

        TextView tv = (TextView) convertView.findViewById(R.id.tvGroup);
        tv.setText(group.getName());

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false; // ids are positions
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every child is selectable, so child click callbacks fire for each vehicle row.
        return true;
    }
}
