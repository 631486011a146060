/*
 * Drives MainActivity under Robolectric against the Host stub server. It covers sign-in success
 * and failure, automatic sign-in from stored credentials, and the tabs, refresh and search after a
 * recreation or a process restore. refreshes() is the shared check that both the vehicle list and
 * the map reload when refresh is pressed. vehicleList() waits until the list fragment has loaded
 * its groups, and Host.waitFor is used wherever a result arrives asynchronously.
 */
package rs.belrevia.mobtrack24;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import rs.belrevia.mobtrack24.entity.VehicleObject;
import rs.belrevia.mobtrack24.net.AppRegistry;
import rs.belrevia.mobtrack24.stub.Host;
import rs.belrevia.mobtrack24.vehiclemap.MapFragment;
import rs.belrevia.mobtrack24.vehiclemap.ReportListFragment;
import rs.belrevia.mobtrack24.vehiclemap.VehicleListFragment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * One stub server serves every test in the class.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        Host.startServer();
    }

    /**
     * Signs in through the form and returns only once the tabs are visible.
     */
    static MainActivity signedIn() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.signIn(activity, Host.DEMO_EMAIL, Host.DEMO_PASSWORD);
        Host.waitFor(() -> activity.findViewById(R.id.mainContent).getVisibility() == View.VISIBLE);
        return activity;
    }

    static ExpandableListView vehicleList(MainActivity activity) {
        // Waits for the list view, its adapter and at least one group, since the fragment loads
        // them after sign-in.
        Host.waitFor(() -> activity.findViewById(R.id.expList1) != null
                && ((ExpandableListView) activity.findViewById(R.id.expList1)).getExpandableListAdapter() != null
                && ((ExpandableListView) activity.findViewById(R.id.expList1)).getExpandableListAdapter().getGroupCount() > 0);
        return activity.findViewById(R.id.expList1);
    }

    @Test
    public void goodSignInReachesTheTabsAndKeepsTheClientId() {
        MainActivity activity = signedIn();

        assertEquals(View.GONE, activity.findViewById(R.id.loginForm).getVisibility());
        ViewPager pager = activity.findViewById(R.id.pager);
        // Three pages, and each tab button moves the pager to its own index.
        assertEquals(3, pager.getAdapter().getCount());
        activity.findViewById(R.id.btnTabReports).performClick();
        assertEquals(2, pager.getCurrentItem());
        activity.findViewById(R.id.btnTabMap).performClick();
        assertEquals(1, pager.getCurrentItem());
        MotionEvent swipe = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 200, 100, 0);
        // A touch on the pager is neither intercepted nor handled, so pages change only through
        // the buttons.
        assertFalse(pager.onInterceptTouchEvent(swipe) || pager.onTouchEvent(swipe));
        // Client id 12 is the one Host returns for the demo account, and the email is persisted
        // only after a successful sign-in.
        assertEquals(12, AppRegistry.getUser().getClientId());
        assertEquals(Host.DEMO_EMAIL, AppRegistry.getPreferences().getString("loginEmail", null));
        assertTrue(AppRegistry.getUser().hasLoginCredentials());
    }

    @Test
    public void wrongPasswordKeepsTheFormAndStoresNothing() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.signIn(activity, Host.DEMO_EMAIL, "wrong");
        Host.waitFor(() -> ShadowToast.getLatestToast() != null);

        assertEquals(activity.getString(R.string.login_failed), ShadowToast.getTextOfLatestToast());
        // A refused password shows the toast, keeps the form and leaves the preferences and client
        // id untouched.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.loginForm).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.mainContent).getVisibility());
        assertFalse(AppRegistry.getPreferences().contains("loginEmail"));
        assertEquals(0, AppRegistry.getUser().getClientId());
    }

    @Test
    public void storedCredentialsSignInAtOnce() {
        // Credentials placed in the User before onCreate make it sign in straight away.
        AppRegistry.getUser().setUsername(Host.DEMO_EMAIL);
        AppRegistry.getUser().setPassword(Host.DEMO_PASSWORD);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        // The form stays hidden while the automatic sign-in runs.
        assertEquals(View.GONE, activity.findViewById(R.id.loginForm).getVisibility());
        Host.waitFor(() -> activity.findViewById(R.id.mainContent).getVisibility() == View.VISIBLE);
        assertEquals(12, AppRegistry.getUser().getClientId());
    }

    @Test
    public void afterRecreationRefreshSearchPickAndReportListStillWork() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        Host.signIn(controller.get(), Host.DEMO_EMAIL, Host.DEMO_PASSWORD);
        vehicleList(controller.get());
        // The report list must be filled before recreation, so the count afterwards shows it
        // survived.
        RecyclerView before = MainMapAndReportsTest.fragment(controller.get(), ReportListFragment.class).getView().findViewById(R.id.recyclerView);
        Host.waitFor(() -> before.getAdapter().getItemCount() >= 4);
        controller.recreate();
        MainActivity activity = controller.get();

        SearchView search = activity.findViewById(R.id.searchView);
        // Matching ignores case, so "bg-1" finds two vehicles.
        search.setQuery("bg-1", false);
        assertEquals(2, search.getSuggestionsAdapter().getCount());
        // The click must reach the restored vehicle list fragment, which opens the detail screen
        // for the second suggestion.
        activity.onSuggestionClick(1);
        Intent[] started = new Intent[1];
        Host.waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        // The started detail screen receives that vehicle's number.
        assertEquals("BG-102-AB", started[0].getStringExtra("objectNumber"));
        refreshes(activity);
        RecyclerView reports = MainMapAndReportsTest.fragment(activity, ReportListFragment.class).getView().findViewById(R.id.recyclerView);
        assertEquals(4, reports.getAdapter().getItemCount());
    }

    @Test
    public void afterTheProcessIsRestoredRefreshStillWorks() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        Host.signIn(controller.get(), Host.DEMO_EMAIL, Host.DEMO_PASSWORD);
        vehicleList(controller.get());
        Bundle state = new Bundle();
        // Saves state and destroys the activity, as happens before the process is killed; the new
        // activity below is built from that state.
        controller.saveInstanceState(state).pause().stop().destroy();

        // The restored activity signs in again from the credentials stored by the first sign-in,
        // and must still refresh both pages.
        refreshes(Robolectric.buildActivity(MainActivity.class).setup(state).get());
    }

    @Test
    public void aRecreationDuringARefreshClosesItsDialogAndTheListStillLoads() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        Host.signIn(controller.get(), Host.DEMO_EMAIL, Host.DEMO_PASSWORD);
        vehicleList(controller.get());
        // Waits for the first load's dialog to close, so the next dialog belongs to the refresh.
        Host.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        controller.get().findViewById(R.id.btnRefresh).performClick();
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        Boolean[] showingWhenTheListLeaves = new Boolean[1];
        // Records whether the refresh dialog is still up at the moment the list fragment detaches
        // during recreation.
        controller.get().getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentDetached(FragmentManager manager, Fragment fragment) {
                if (fragment instanceof VehicleListFragment) {
                    showingWhenTheListLeaves[0] = loading.isShowing();
                }
            }
        }, false);
        controller.recreate();

        // The dialog must be closed before its fragment goes, and the recreated activity must
        // still refresh.
        assertFalse(showingWhenTheListLeaves[0]);
        refreshes(controller.get());
    }

    /**
     * Shared check that refresh reloads both the vehicle list and the map.
     */
    static void refreshes(MainActivity activity) {
        ExpandableListView list = vehicleList(activity);
        GoogleMap map = ObjectDetailTest.map((MapView) MainMapAndReportsTest.fragment(activity, MapFragment.class).getView().findViewById(R.id.mapObject));
        // Five markers, one per vehicle, show that the map has loaded.
        Host.waitFor(() -> map.getMarkers().size() == 5);
        Host.waitFor(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
        ExpandableListAdapter shown = list.getExpandableListAdapter();
        // Removing one marker lets the wait below tell that the map really reloaded.
        map.getMarkers().get(0).remove();
        activity.findViewById(R.id.btnRefresh).performClick();
        // A new adapter shows that the list reloaded, and five markers again show that the map
        // did.
        Host.waitFor(() -> list.getExpandableListAdapter() != shown && map.getMarkers().size() == 5);
        assertEquals(3, list.getExpandableListAdapter().getGroupCount());
    }

    @Test
    public void vehicleListShowsGroupsAndVehiclesWithAddresses() {
        ExpandableListView list = vehicleList(signedIn());
        ExpandableListAdapter adapter = list.getExpandableListAdapter();

        // Three groups, holding 3, 1 and 1 vehicles.
        assertEquals(3, adapter.getGroupCount());
        String[] groups = {"Dostava", "Servis", "Uprava"};
        int[] vehicles = {3, 1, 1};
        for (int g = 0; g < groups.length; g++) {
            assertEquals(groups[g], text(adapter.getGroupView(g, true, null, list), R.id.tvGroup));
            assertEquals(vehicles[g], adapter.getChildrenCount(g));
        }
        View row = adapter.getChildView(0, 0, false, null, list);
        // The address starts as -- and is filled in once the lookup answers.
        Host.waitFor(() -> !"--".equals(text(row, R.id.txtAddress)));
        assertEquals("BG-101-AA", text(row, R.id.txtRegistration));
        // Time and speed appear as yyyy-MM-dd HH:mm:ss / speed, the sortable time format.
        assertTrue(text(row, R.id.txtTimeAndSpeed).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d / \\d+"));
        // The person name is followed by the vehicle comment in parentheses.
        assertEquals("Petar Petrović (hladnjača)", text(row, R.id.txtPersonName));
        assertTrue(text(row, R.id.txtAddress).contains("Beograd"));
        ((VehicleObject) adapter.getChild(0, 1)).latLng = null;
        // Passing row as the reused view checks that a previously shown address is cleared.
        assertEquals("a vehicle with no position shows no address", "", text(adapter.getChildView(0, 1, false, row, list), R.id.txtAddress));
        View noName = adapter.getChildView(0, 2, false, null, list);
        // Without a person name, only the comment in parentheses remains.
        assertEquals("(kombi)", text(noName, R.id.txtPersonName));
    }

    static String text(View root, int id) {
        // String.valueOf turns the CharSequence into a String for comparison.
        return String.valueOf(((TextView) root.findViewById(id)).getText());
    }
}
