/*
 * Robolectric tests of MainActivity's vehicle list against the server that Host starts once for
 * the class. They check that header taps sort rows each way, and that sort, expanded groups and
 * scroll position outlast a refresh or a new activity. They also check that search suggestions
 * match and open the picked vehicle, and that stored expanded groups reopen only by name.
 */
package rs.belrevia.mobtrack24;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CursorAdapter;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SearchView;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import rs.belrevia.mobtrack24.net.AppRegistry;
import rs.belrevia.mobtrack24.stub.Host;

@RunWith(RobolectricTestRunner.class)
public class VehicleListTest {

    @BeforeClass
    public static void startServer() throws Exception {
        Host.startServer();
    }

    /**
     * Builds a new child view for each child of one group, with no recycled view, and reads the
     * text of view id, so it follows the adapter's order even for rows off screen.
     */
    static String[] column(ExpandableListView list, int group, int id) {
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        String[] texts = new String[adapter.getChildrenCount(group)];
        for (int c = 0; c < texts.length; c++) {
            texts[c] = MainActivityTest.text(adapter.getChildView(group, c, false, null, list), id);
        }
        return texts;
    }

    /**
     * Fails at the first neighbouring pair whose compareTo has the given sign: with 1, "c" before
     * "b" gives 1 and fails, so 1 asks for rising order and -1 for falling. Equal neighbours and
     * arrays shorter than two pass. Order is plain text order.
     */
    static boolean sorted(String[] texts, int sign) {
        for (int i = 1; i < texts.length; i++) {
            if (Integer.signum(texts[i - 1].compareTo(texts[i])) == sign) {
                return false;
            }
        }
        return true;
    }

    @Test
    public void headersSortByNameAndTimeEachWayAndTheOrderIsKept() {
        MainActivity activity = MainActivityTest.signedIn();
        ExpandableListView list = MainActivityTest.vehicleList(activity);
        String[] byName = {"BG-101-AA", "BG-102-AB", "NS-103-AC"};
        assertArrayEquals(byName, column(list, 0, R.id.txtRegistration));

        activity.findViewById(R.id.txtSortTitle).performClick();
        assertArrayEquals(new String[]{"NS-103-AC", "BG-102-AB", "BG-101-AA"}, column(list, 0, R.id.txtRegistration));
        activity.findViewById(R.id.txtSortTitle).performClick();
        assertArrayEquals(byName, column(list, 0, R.id.txtRegistration));

        activity.findViewById(R.id.txtSortTime).performClick();
        // The first time tap must give rising time texts, the second falling ones.
        assertTrue(sorted(column(list, 0, R.id.txtTimeAndSpeed), 1));
        activity.findViewById(R.id.txtSortTime).performClick();
        // Saved so the newest-first order can be compared in the restarted activity.
        String[] newestFirst = column(list, 0, R.id.txtRegistration);
        assertTrue(sorted(column(list, 0, R.id.txtTimeAndSpeed), -1));
        assertEquals(3, AppRegistry.getPreferences().getInt("sortKey", 0));

        // A new activity, with no sort tap, must show the same order and header arrows.
        MainActivity restarted = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertArrayEquals(newestFirst, column(MainActivityTest.vehicleList(restarted), 0, R.id.txtRegistration));
        TextView nameHeader = restarted.findViewById(R.id.txtSortTitle), timeHeader = restarted.findViewById(R.id.txtSortTime);
        // Index 0 is the left drawable, and getCreatedFromResId names the resource it was loaded
        // from.
        assertEquals(R.drawable.arrow_empty, shadowOf(nameHeader.getCompoundDrawables()[0]).getCreatedFromResId());
        assertEquals(R.drawable.arrow_down_active, shadowOf(timeHeader.getCompoundDrawables()[0]).getCreatedFromResId());
    }

    @Test
    public void expandedGroupsAndScrollPositionAreKept() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Signed in on this controller's own activity so the same controller can be paused and
        // stopped later.
        Host.signIn(controller.get(), Host.DEMO_EMAIL, Host.DEMO_PASSWORD);
        ExpandableListView list = MainActivityTest.vehicleList(controller.get());
        assertTrue(list.isGroupExpanded(0) && list.isGroupExpanded(1) && list.isGroupExpanded(2));

        list.setSelectionFromTop(4, 0);
        // setSelectionFromTop takes effect on the next layout, so the main looper is run before
        // the position is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(4, list.getFirstVisiblePosition());
        controller.get().findViewById(R.id.btnRefresh).performClick();
        // Waits until the reloaded groups are back; the first visible position must then still be
        // 4.
        Host.waitFor(() -> list.getExpandableListAdapter().getGroupCount() > 0 && !controller.get().isFinishing());
        assertEquals(4, list.getFirstVisiblePosition());

        list.collapseGroup(1);
        // Group 1 is collapsed before pause and stop; the new activity must open with only that
        // group closed.
        controller.pause().stop();
        ExpandableListView restarted = MainActivityTest.vehicleList(Robolectric.buildActivity(MainActivity.class).setup().get());
        assertTrue(restarted.isGroupExpanded(0));
        assertFalse(restarted.isGroupExpanded(1));
        assertTrue(restarted.isGroupExpanded(2));
    }

    @Test
    public void searchSuggestsMatchingVehiclesAndOpensThePickedOne() {
        MainActivity activity = MainActivityTest.signedIn();
        MainActivityTest.vehicleList(activity);
        SearchView search = activity.findViewById(R.id.searchView);
        // Lower-case input still matches both BG registrations, so matching ignores case.
        search.setQuery("bg-1", false);

        CursorAdapter suggestions = search.getSuggestionsAdapter();
        assertEquals(2, suggestions.getCount());
        View row = suggestions.getView(0, null, new FrameLayout(activity));
        assertEquals("BG-101-AA", MainActivityTest.text(row, R.id.title));
        // The subtitle must be a time written as four-digit year, month, day, hour, minute and
        // second.
        assertTrue(MainActivityTest.text(row, R.id.subtitle).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        assertEquals("Petar Petrović", MainActivityTest.text(row, R.id.subtitle3));
        assertNotNull(((ImageView) row.findViewById(R.id.icon)).getDrawable());
        // The address comes later than the other fields, so the test waits for it rather than
        // asserting at once.
        Host.waitFor(() -> MainActivityTest.text(row, R.id.subtitle2).endsWith("Beograd"));

        activity.onSuggestionClick(1);
        // A one-element array lets the lambda hand the Intent out, as captured locals must be
        // effectively final.
        Intent[] started = new Intent[1];
        Host.waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals("BG-102-AB", started[0].getStringExtra("objectNumber"));
    }

    @Test
    public void savedGroupsReopenOnlyWhereTheNameStillMatches() {
        // Committed before sign-in so the first load reads it. Keys are group positions, values
        // group names; only the entry at 0 may open a group, so the names under 1, "x" and 9 must
        // open nothing.
        AppRegistry.getPreferences().edit().putString("PREF_EXPAND_ORDER_KEY",
                "{\"0\":\"Dostava\",\"1\":\"Stara grupa\",\"x\":\"Uprava\",\"9\":\"Uprava\"}").commit();
        ExpandableListView list = MainActivityTest.vehicleList(MainActivityTest.signedIn());

        assertTrue(list.isGroupExpanded(0));
        assertFalse(list.isGroupExpanded(1));
        assertFalse(list.isGroupExpanded(2));
    }
}
