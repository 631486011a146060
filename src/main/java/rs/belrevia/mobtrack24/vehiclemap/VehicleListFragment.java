/*
 * Lists the client's vehicles in an expandable list grouped by vehicle group, sorted by name or
 * GPS time in either direction, and opens details when a vehicle is tapped. loadVehicles sends the
 * request; VehicleListCallback fills the package-private collections and calls rebuildGroups,
 * which sorts, groups, sets a new adapter and reapplies expanded groups and the scroll position.
 * The sort key and the expanded groups, as a JSON map of position to group name, persist in
 * SharedPreferences. loadObjectDetail requests one object, and ObjectDetailCallback joins the
 * reply with the stored per-object values. Being retained, the fragment reuses loaded data when
 * its view is recreated.
 */
package rs.belrevia.mobtrack24.vehiclemap;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

import rs.belrevia.mobtrack24.MainActivity;
import rs.belrevia.mobtrack24.R;
import rs.belrevia.mobtrack24.adapter.VehicleExpandableAdapter;
import rs.belrevia.mobtrack24.comparator.VehicleGpsTimeComparator;
import rs.belrevia.mobtrack24.comparator.VehicleNameComparator;
import rs.belrevia.mobtrack24.entity.ExpandListGroup;
import rs.belrevia.mobtrack24.entity.VehicleGroup;
import rs.belrevia.mobtrack24.entity.VehicleObject;
import rs.belrevia.mobtrack24.net.AppRegistry;

public class VehicleListFragment extends Fragment implements ExpandableListView.OnChildClickListener, ExpandableListView.OnGroupCollapseListener, ExpandableListView.OnGroupExpandListener {

    private TextView sortNameView, sortTimeView;
    private ExpandableListView listView;
    private VehicleExpandableAdapter adapter;

    /**
     * One ExpandListGroup per vehicle group, in vehicleGroups order, so list group positions index
     * it directly.
     */
    private ArrayList groups = new ArrayList();
    /**
     * Read by ObjectDetailCallback to look up the object's position.
     */
    int selectedObjectId;
    private SharedPreferences prefs;

    HashMap gpsTimes = new HashMap(); // GPS time per object
    /**
     * These arrays are keyed by object id and replaced wholesale by VehicleListCallback.
     */
    SparseIntArray vectorSpeeds = new SparseIntArray();
    SparseIntArray vectorAngles = new SparseIntArray();
    SparseIntArray mapStarts = new SparseIntArray();

    ArrayList vehicleGroups = new ArrayList();
    ArrayList vehicleObjects = new ArrayList();
    /**
     * Shared by both requests; while it shows, loadVehicles does nothing.
     */
    ProgressDialog progressDialog = null;
    /**
     * Object id to LatLng, as ObjectDetailCallback casts it.
     */
    HashMap positions = new HashMap();

    private HashMap expandedGroups = new HashMap();  // Restore expanded state of the groups
    /**
     * Saved by loadVehicles and reapplied by restoreExpandState after a rebuild.
     */
    private int scrollPosition = 0;
    private int scrollOffset = 0;

    /**
     * 0 and 1 sort by name, 2 and 3 by GPS time, the odd value reversing the comparator; stored
     * under "sortKey".
     */
    private int sortKey;

    /**
     * Expands the recorded groups, checking that each recorded position still holds a group of the
     * same name; for example an entry "2" to "Cars" expands group 2 only if that group is named
     * Cars. A key that is not a number or is out of range throws, is printed and is skipped.
     */
    private void restoreExpandState() {


        // A stored but empty map expands nothing; only when nothing was ever stored and the map is
        // empty are all groups expanded.
        if (prefs.contains("PREF_EXPAND_ORDER_KEY") || !expandedGroups.isEmpty()) {
            for (Object obj : expandedGroups.entrySet()) {
                Map.Entry<String, String> entry = (Map.Entry) obj;
                try {
                    if ((((ExpandListGroup) groups.get(Integer.parseInt(entry.getKey()))).getName()).equals(entry.getValue())) {
                        listView.expandGroup(Integer.parseInt(entry.getKey()));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            for (int i = 1; i <= adapter.getGroupCount(); i++) {
                listView.expandGroup(i - 1);
            }
        }

        // Restore scroll position
        listView.setSelectionFromTop(scrollPosition, scrollOffset);
    }

    public static VehicleListFragment newInstance() {
        Bundle args = new Bundle();

        VehicleListFragment fragment = new VehicleListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Clears both arrows, then marks the header of the active key; a key outside 0 to 3 shows no
     * active arrow.
     */
    private void updateSortArrows() {

        sortNameView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.arrow_empty, 0, 0, 0);
        sortTimeView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.arrow_empty, 0, 0, 0);

        if (sortKey == 0)
            sortNameView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.arrow_up_active, 0, 0, 0);

        if (sortKey == 1)
            sortNameView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.arrow_down_active, 0, 0, 0);

        if (sortKey == 2)
            sortTimeView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.arrow_up_active, 0, 0, 0);

        if (sortKey == 3)
            sortTimeView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.arrow_down_active, 0, 0, 0);

    }

    /**
     * Sorts vehicleObjects in place, then for each vehicle group collects the objects with its
     * groupId, keeping the sorted order; objects matching no group are left out and a group
     * without objects stays empty. Needs the list view and an attached activity.
     */
    void rebuildGroups() {
        groups.clear();

        // Any other sortKey leaves the received order.
        if (sortKey == 0)
            Collections.sort(vehicleObjects, new VehicleNameComparator());
        else if (sortKey == 1)
            Collections.sort(vehicleObjects, Collections.reverseOrder(new VehicleNameComparator()));
        else if (sortKey == 2) {
            Collections.sort(vehicleObjects, new VehicleGpsTimeComparator());
        } else if (sortKey == 3) {
            Collections.sort(vehicleObjects, Collections.reverseOrder(new VehicleGpsTimeComparator()));
        }

        for (int i = 0; i < vehicleGroups.size(); i++) {
            ExpandListGroup group = new ExpandListGroup();
            group.setName(((VehicleGroup) vehicleGroups.get(i)).name);
            ArrayList items = new ArrayList();

            for (int j = 0; j < vehicleObjects.size(); j++) {
                if (((VehicleObject) vehicleObjects.get(j)).groupId == ((VehicleGroup) vehicleGroups.get(i)).id) {
                    items.add(vehicleObjects.get(j));
                }
            }

            group.setItems(items);
            groups.add(group);
        }

        // A new adapter starts with every group collapsed, so the expanded state is restored next.
        adapter = new VehicleExpandableAdapter(requireActivity(), groups);
        listView.setAdapter(adapter);

        restoreExpandState();

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        prefs = AppRegistry.getPreferences();
        sortKey = prefs.getInt("sortKey", 0);
        // onCreateView drew the arrows with the field's earlier value; this redraw shows the
        // stored key.
        updateSortArrows();

        // Load and read the restored expanded group data
        try {
            expandedGroups.clear();
            // With nothing stored the default is an empty JSON object, giving an empty map; a
            // parse failure is printed and keeps any entries read before it.
            String s = prefs.getString("PREF_EXPAND_ORDER_KEY", new JSONObject().toString());

            JSONObject jsonObject = new JSONObject(s);
            for (Iterator iterator = jsonObject.keys(); iterator.hasNext(); ) {
                String key = (String) iterator.next();
                String value = (String) jsonObject.get(key);

                expandedGroups.put(key, value);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Empty groups, on first creation or after an empty result, lead to a fresh request;
        // otherwise the retained data is handed to the new activity and bound to the new list
        // view.
        if (groups.size() == 0) {
            loadVehicles();
        } else {
            ((MainActivity) requireActivity()).setVehicleObjects(vehicleObjects);
            adapter = new VehicleExpandableAdapter(requireActivity(), groups);
            listView.setAdapter(adapter);

            restoreExpandState();
        }
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {

        VehicleObject vo = ((VehicleObject) ((ExpandListGroup) groups.get(groupPosition)).getItems().get(childPosition));
        loadObjectDetail(vo.id);
        selectedObjectId = vo.id;
        // False leaves the click to the list's default handling.
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        final View rootView = inflater.inflate(R.layout.main_tab1, container, false);

        sortNameView = rootView.findViewById(R.id.txtSortTitle);
        sortTimeView = rootView.findViewById(R.id.txtSortTime);

        updateSortArrows();
        // The name header toggles between 0 and 1, and from a time sort goes to 0; the key is
        // saved before the rebuild.
        sortNameView.setOnClickListener(view -> {
            if (sortKey == 0) {
                sortKey = 1;
            } else if (sortKey == 1) {
                sortKey = 0;
            } else {
                sortKey = 0;
            }

            prefs.edit().putInt("sortKey", sortKey).apply();
            rebuildGroups();
            updateSortArrows();
        });
        // The time header toggles between 2 and 3, and from a name sort goes to 2.
        sortTimeView.setOnClickListener(view -> {
            if (sortKey == 2) {
                sortKey = 3;
            } else if (sortKey == 3) {
                sortKey = 2;
            } else {
                sortKey = 2;
            }

            prefs.edit().putInt("sortKey", sortKey).apply();
            rebuildGroups();
            updateSortArrows();
        });

        listView = rootView.findViewById(R.id.expList1);
        // These listeners also see expansions made by restoreExpandState, so expandedGroups
        // mirrors what is shown.
        listView.setOnGroupExpandListener(this);
        listView.setOnGroupCollapseListener(this);

        listView.setOnChildClickListener(this);

        return rootView;
    }

    @Override
    public void onGroupCollapse(int groupPosition) {
        //remove the group from the hash
        expandedGroups.remove(String.valueOf(groupPosition));
    }

    /**
     * The name is kept so a later restore can tell whether the position still holds this group.
     */
    @Override
    public void onGroupExpand(int groupPosition) {
        //Add the expanded group to the hash
        expandedGroups.put(String.valueOf(groupPosition), ((ExpandListGroup) groups.get(groupPosition)).getName());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        // The home item is consumed without action; other items are left unhandled here.
        if (id == android.R.id.home) {
            return true;
        }

        return false;


    }

    @Override
    public void onPause() {
        super.onPause();

        // Stored as, for example, {"0":"A","3":"B"} and read back in onActivityCreated.
        JSONObject js = new JSONObject(expandedGroups);
        prefs.edit().putString("PREF_EXPAND_ORDER_KEY", js.toString()).apply();

    }

    @Override
    public void onDetach() {
        // The retained fragment outlives its activity, the dialog does not.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        super.onDetach();
    }

    public void loadVehicles() {

        // A showing dialog from either request skips this load, so vehicle loads do not overlap.
        if (progressDialog == null || !progressDialog.isShowing()) {

            // Seize the current scroll position in order to reset it when data is reloaded
            scrollPosition = listView.getFirstVisiblePosition();
            View v = listView.getChildAt(0);
            // Offset of the first visible row below the top padding, 0 when the list has no rows.
            scrollOffset = (v == null) ? 0 : v.getTop() - listView.getPaddingTop();

            // Cleared before the request; VehicleListCallback refills them. The shown groups stay
            // until then, as the list's adapter still reads them.
            vehicleGroups.clear();
            vehicleObjects.clear();

            // The non-cancelable dialog is dismissed by VehicleListCallback.
            progressDialog = ProgressDialog.show(getActivity(), "", getString(R.string.please_wait), true);
            progressDialog.setCancelable(false);

            AppRegistry.getService().getClientLastMsg(
                    AppRegistry.getUser().getUsername(),
                    AppRegistry.getUser().getPassword(),
                    AppRegistry.getUser().getClientId(),
                    new VehicleListCallback(this));
        }
    }

    /**
     * Always shows a new dialog; ObjectDetailCallback dismisses it and reads the selectedObjectId
     * set here.
     */
    public void loadObjectDetail(int objectId) {
        selectedObjectId = objectId;
        progressDialog = ProgressDialog.show(getActivity(), "", getString(R.string.please_wait), true);
        progressDialog.setCancelable(false);

        AppRegistry.getService().getObjectDetail(
                AppRegistry.getUser().getUsername(),
                AppRegistry.getUser().getPassword(),
                selectedObjectId,
                new ObjectDetailCallback(this));
    }
}
