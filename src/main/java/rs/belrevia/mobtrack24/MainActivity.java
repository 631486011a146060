/*
 * Shows a sign-in form or, once the server accepts the credentials, three pages for vehicles, map
 * and reports, plus a search box that suggests vehicles by name. onCreate signs in at once with
 * credentials the registry's User already holds, and only a missing or refused sign-in reveals the
 * form. A successful sign-in stores the credentials and client id, then showTabs builds the pager,
 * tab buttons, refresh button and search box. Search runs over the list handed in through
 * setVehicleObjects, and a picked suggestion passes its vehicle id to the vehicle list fragment.
 */
package rs.belrevia.mobtrack24;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SearchView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.Locale;

import rs.belrevia.mobtrack24.net.callback.Callback;
import rs.belrevia.mobtrack24.adapter.AddressCursorAdapter;
import rs.belrevia.mobtrack24.entity.User;
import rs.belrevia.mobtrack24.entity.UserResponse;
import rs.belrevia.mobtrack24.entity.VehicleObject;
import rs.belrevia.mobtrack24.net.AppRegistry;
import rs.belrevia.mobtrack24.vehiclemap.MapFragment;
import rs.belrevia.mobtrack24.vehiclemap.ReportListFragment;
import rs.belrevia.mobtrack24.vehiclemap.VehicleListFragment;

/**
 * Sign-in, then the three tabs (vehicles, map, reports) with refresh and vehicle search.
 */
public class MainActivity extends FragmentActivity implements SearchView.OnQueryTextListener, SearchView.OnSuggestionListener {
    // Suggestion columns in the order AddressCursorAdapter reads them
    private static final String[] SEARCH_COLUMNS = {"_id", "number", "time", "lat", "lon", "angle", "speed", "start", "person"};

    private View loginForm, mainContent;
    private EditText emailInput, passwordInput;
    private SearchView searchView;
    private VehicleListFragment vehicleListFragment;
    private MapFragment mapFragment;
    /**
     * Raw list of VehicleObject rows that the search reads; it starts empty, so suggestions stay
     * empty until setVehicleObjects hands in a list.
     */
    private ArrayList vehicleObjects = new ArrayList();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        loginForm = findViewById(R.id.loginForm);
        mainContent = findViewById(R.id.mainContent);
        emailInput = findViewById(R.id.edtEmail);
        passwordInput = findViewById(R.id.edtPassword);
        // The fields are read when the button is clicked, so whatever is typed at that moment is
        // sent.
        findViewById(R.id.btnLogin).setOnClickListener(view -> signIn(emailInput.getText().toString(), passwordInput.getText().toString()));

        User user = AppRegistry.getUser();
        // With stored credentials the form stays hidden while the request runs; onError reveals it
        // if they are refused.
        if (user.hasLoginCredentials()) {
            signIn(user.getUsername(), user.getPassword());
        } else {
            loginForm.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Credentials go into the User only in onSuccess, so a refused password leaves the stored
     * credentials and the client id as they were.
     */
    private void signIn(String username, String password) {
        AppRegistry.getService().fetchUser(username, password, new Callback() {
            @Override
            public void onSuccess(Object response) {
                User user = AppRegistry.getUser();
                user.setUsername(username);
                user.setPassword(password);
                // The client id comes from the server's answer, not from what was typed; later
                // requests that need it read it from the User.
                user.setClientId(((UserResponse) response).user.clientId);
                showTabs();
            }

            @Override
            public void onError(String message, Exception ex) {
                Toast.makeText(MainActivity.this, R.string.login_failed, Toast.LENGTH_LONG).show();
                loginForm.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Runs after each successful sign-in and builds the pages anew.
     */
    private void showTabs() {
        loginForm.setVisibility(View.GONE);
        mainContent.setVisibility(View.VISIBLE);

        vehicleListFragment = VehicleListFragment.newInstance();
        mapFragment = MapFragment.newInstance();
        Fragment[] tabs = {vehicleListFragment, mapFragment, ReportListFragment.newInstance()};
        ViewPager pager = findViewById(R.id.pager);
        // A limit of 2 keeps all three pages alive, so the refresh button can reach the list and
        // map fragments while another page is showing.
        pager.setOffscreenPageLimit(tabs.length - 1);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return tabs[position];
            }

            @Override
            public int getCount() {
                return tabs.length;
            }

            // After a restore the pages hold the fragments that the fragment manager brought back
            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // On restore, the fragment manager hands back the fragment it already holds for
                // the page instead of calling getItem. The array and both fields are therefore
                // replaced with that fragment, so refresh and suggestion clicks reach the
                // fragments that are actually shown rather than the unattached ones built above.
                tabs[position] = (Fragment) super.instantiateItem(container, position);
                vehicleListFragment = (VehicleListFragment) tabs[0];
                mapFragment = (MapFragment) tabs[1];
                return tabs[position];
            }
        });
        findViewById(R.id.btnTabVehicles).setOnClickListener(view -> pager.setCurrentItem(0));
        findViewById(R.id.btnTabMap).setOnClickListener(view -> pager.setCurrentItem(1));
        findViewById(R.id.btnTabReports).setOnClickListener(view -> pager.setCurrentItem(2));
        // Refresh reloads both the list and the map through the fields, which instantiateItem
        // keeps pointing at the live pages.
        findViewById(R.id.btnRefresh).setOnClickListener(view -> {
            vehicleListFragment.loadVehicles();
            mapFragment.loadLastMapData(false);
        });

        searchView = findViewById(R.id.searchView);
        // The adapter starts with no cursor; onQueryTextChange supplies a new one on every change
        // of the query.
        searchView.setSuggestionsAdapter(new AddressCursorAdapter(this, R.layout.search_item, null, SEARCH_COLUMNS, null, 0));
        searchView.setOnQueryTextListener(this);
        searchView.setOnSuggestionListener(this);
    }

    /**
     * Only the reference is stored, and it is read again on every keystroke.
     */
    public void setVehicleObjects(ArrayList vehicleObjects) {
        this.vehicleObjects = vehicleObjects;
    }

    @Override
    public boolean onQueryTextChange(String query) {
        MatrixCursor cursor = new MatrixCursor(SEARCH_COLUMNS);
        // Matching ignores case and surrounding spaces: typing " BG-1" gives "bg-1", which matches
        // any vehicle whose name contains it in any case.
        String part = query.trim().toLowerCase(Locale.ROOT);
        for (Object object : vehicleObjects) {
            VehicleObject vehicle = (VehicleObject) object;
            // An empty or all-space query yields an empty cursor, so clearing the box also clears
            // the suggestions.
            if (!part.isEmpty() && vehicle.name.toLowerCase(Locale.ROOT).contains(part)) {
                // A vehicle without a position gets empty strings for lat and lon rather than null
                // values.
                boolean located = vehicle.latLng != null;
                // Values follow the SEARCH_COLUMNS order; column 0 holds the vehicle id that
                // onSuggestionClick reads back.
                cursor.addRow(new Object[]{vehicle.id, vehicle.name, vehicle.gpsTime,
                        located ? vehicle.latLng.latitude : "", located ? vehicle.latLng.longitude : "",
                        vehicle.vectorAngle, vehicle.vectorSpeed, vehicle.start, vehicle.personName});
            }
        }
        // changeCursor closes the previous cursor, so each keystroke's cursor is released when the
        // next one replaces it.
        searchView.getSuggestionsAdapter().changeCursor(cursor);
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submit to SearchView's default handling; only a suggestion opens
        // a vehicle.
        return false;
    }

    @Override
    public boolean onSuggestionClick(int position) {
        Cursor cursor = searchView.getSuggestionsAdapter().getCursor();
        // The position indexes the current suggestion cursor, so the id in column 0 belongs to the
        // clicked vehicle. Returning true tells SearchView the click is handled.
        cursor.moveToPosition(position);
        vehicleListFragment.loadObjectDetail(cursor.getInt(0));
        return true;
    }

    @Override
    public boolean onSuggestionSelect(int position) {
        // Returning false keeps SearchView's default behaviour when a suggestion is only
        // highlighted.
        return false;
    }
}
