/*
 * The start: runs the app in its host (Robolectric) against the fleet server replacement. It
 * launches MainActivity, signs in with the data's demo account and prints what each main tab
 * shows. Run it with: mvn -B test -Dtest=AppStart
 */
package rs.belrevia.mobtrack24.stub;

import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.Marker;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import rs.belrevia.mobtrack24.MainActivity;
import rs.belrevia.mobtrack24.R;
import rs.belrevia.mobtrack24.vehiclemap.MapFragment;
import rs.belrevia.mobtrack24.vehiclemap.ReportListFragment;
import rs.belrevia.mobtrack24.vehiclemap.VehicleListFragment;

/**
 * Runs the app once under Robolectric against the replacement server and prints what three of its
 * tabs show. The class-level setup starts the server once, before the single test, and prints its
 * address. The test then creates MainActivity and signs in with the demo account. It reads the
 * vehicle list, map and report list in that order, and each read first waits through Host.waitFor
 * until its data is present. The fragment helper looks each tab up by class among the activity's
 * attached fragments.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @BeforeClass
    public static void startServer() throws Exception {
        System.out.println("Fleet server replacement at " + Host.startServer().baseUrl());
    }

    @Test
    public void start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.signIn(activity, Host.DEMO_EMAIL, Host.DEMO_PASSWORD);
        // Waits until the main content is visible before any fragment is looked up.
        Host.waitFor(() -> activity.findViewById(R.id.mainContent).getVisibility() == View.VISIBLE);

        System.out.println("== Vozila");
        ExpandableListView list = fragment(activity, VehicleListFragment.class).getView().findViewById(R.id.expList1);
        Host.waitFor(() -> list.getExpandableListAdapter() != null && list.getExpandableListAdapter().getGroupCount() > 0);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        List<View> rows = new ArrayList<>();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            // A null convertView means every row view is newly built, and rows keeps them in
            // order: each group, then its children.
            rows.add(adapter.getGroupView(g, true, null, list));
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                rows.add(adapter.getChildView(g, c, false, null, list));
            }
        }
        // Checks these same View objects again on each poll, so it passes only once no row with an
        // address field still shows "--".
        Host.waitFor(() -> rows.stream().noneMatch(row -> row.findViewById(R.id.txtAddress) != null && "--".equals(text(row, R.id.txtAddress))));
        for (View row : rows) {
            // Only group rows have tvGroup, so its presence tells a group header from a vehicle
            // row.
            if (row.findViewById(R.id.tvGroup) != null) {
                System.out.println("[" + text(row, R.id.tvGroup) + "]");
            } else {
                System.out.println("  " + text(row, R.id.txtRegistration) + " | " + text(row, R.id.txtTimeAndSpeed) + " | "
                        + text(row, R.id.txtPersonName) + " | " + text(row, R.id.txtAddress));
            }
        }

        System.out.println("== Mapa");
        // A one-element array lets the lambda store the map, because a lambda may only capture
        // effectively final locals.
        GoogleMap[] map = new GoogleMap[1];
        ((MapView) fragment(activity, MapFragment.class).getView().findViewById(R.id.mapObject)).getMapAsync(m -> map[0] = m);
        // Waits both for the callback and for at least one marker, since the map can be ready
        // before markers exist.
        Host.waitFor(() -> map[0] != null && !map[0].getMarkers().isEmpty());
        for (Marker marker : map[0].getMarkers()) {
            System.out.println("  " + marker.getTitle() + " @ " + marker.getPosition().latitude + ", " + marker.getPosition().longitude
                    + " | " + marker.getSnippet().replace('\n', ' '));
        }

        System.out.println("== Izveštaji");
        RecyclerView reports = fragment(activity, ReportListFragment.class).getView().findViewById(R.id.recyclerView);
        Host.waitFor(() -> reports.getAdapter() != null && reports.getAdapter().getItemCount() > 2);
        for (int i = 0; i < reports.getAdapter().getItemCount(); i++) {
            // Uses view type 0 for every position and binds a fresh holder for each item.
            RecyclerView.ViewHolder holder = reports.getAdapter().createViewHolder(reports, 0);
            reports.getAdapter().bindViewHolder(holder, i);
            System.out.println("  " + text(holder.itemView, R.id.txtTitle));
        }
    }

    private static <T extends Fragment> T fragment(MainActivity activity, Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                // Returns the first fragment of that type. A missing one fails the test with an
                // AssertionError.
                return type.cast(f);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static String text(View row, int id) {
        // The cast assumes a TextView. String.valueOf turns null text into "null" rather than
        // throwing.
        return String.valueOf(((TextView) row.findViewById(id)).getText());
    }
}
