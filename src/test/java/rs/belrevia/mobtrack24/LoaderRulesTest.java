/*
 * Checks the network loaders against a MockWebServer. It covers how the last-message tasks derive
 * ignition, marker colours and map bounds, and how the report list builds report URLs and date
 * flags. It also covers how the report HTML loader answers a Basic challenge and repairs the
 * markup, and how the address loader caches answers. run() points every client at the mock server
 * through the ServerSetting property, then drains the main looper so the posted result can be
 * asserted.
 */
package rs.belrevia.mobtrack24;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.google.android.gms.maps.model.MarkerOptions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import okhttp3.OkHttpClient;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import rs.belrevia.mobtrack24.net.callback.Callback;
import rs.belrevia.mobtrack24.net.fetch.FetchLastMapTask;
import rs.belrevia.mobtrack24.net.fetch.FetchLastMsgTask;
import rs.belrevia.mobtrack24.net.fetch.ReportHtmlLoader;
import rs.belrevia.mobtrack24.net.fetch.ReportListLoader;
import rs.belrevia.mobtrack24.entity.GetClientLastMsgMapResponse;
import rs.belrevia.mobtrack24.entity.GetClientLastMsgResponse;
import rs.belrevia.mobtrack24.entity.Report;
import rs.belrevia.mobtrack24.entity.VehicleObject;
import rs.belrevia.mobtrack24.net.AddressLoader;
import rs.belrevia.mobtrack24.net.AppRegistry;
import rs.belrevia.mobtrack24.net.MainThreadPoster;
import rs.belrevia.mobtrack24.net.ServerSetting;
import rs.belrevia.mobtrack24.stub.Host;

@RunWith(RobolectricTestRunner.class)
public class LoaderRulesTest {

    /**
     * Keeps the last success or error, so run() can return whichever one arrived.
     */
    static class Result implements Callback {
        Object value;
        String error;

        @Override
        public void onError(String message, Exception ex) {
            error = message;
        }

        @Override
        public void onSuccess(Object response) {
            value = response;
        }
    }

    /** Runs the loader that make() builds with a client pointed at the server, and gives its answer. */
    static Object run(MockWebServer server, java.util.function.BiFunction<OkHttpClient, Result, Runnable> make) {
        // The previous property value is restored in finally, so no redirect lingers for later
        // tests, even when a loader throws.
        String before = System.getProperty(ServerSetting.PROPERTY);
        System.setProperty(ServerSetting.PROPERTY, server.url("/").toString());
        Result result = new Result();
        try {
            // The runnable runs on the test thread while the property is set, so even a loader
            // that builds its own client is redirected. ReportHtmlLoader receives no client, yet
            // its requests are the ones the server records.
            make.apply(ServerSetting.redirect(new OkHttpClient.Builder()).build(), result).run();
        } finally {
            if (before == null) System.clearProperty(ServerSetting.PROPERTY);
            else System.setProperty(ServerSetting.PROPERTY, before);
        }
        // Results are posted to the main looper, so it must be idled before the callback fields
        // are read.
        shadowOf(Looper.getMainLooper()).idle();
        // An error takes precedence over a value, which lets a test compare the error message
        // directly, as the 401 case does.
        return result.error != null ? result.error : result.value;
    }

    /**
     * Two vehicles, 7 and 8, in one group. Only vehicle 7 has data from the source named Start,
     * with value 1, while the Fuel source's 55 must not count as ignition.
     */
    static final String LAST_MESSAGES = "{\"DataSources\":[{\"DataSourceID\":1,\"Name\":\"Fuel\",\"ObjectID\":7},{\"DataSourceID\":2,\"Name\":\"Start\",\"ObjectID\":7}],"
            + "\"Data\":[{\"DataSourceID\":1,\"Value\":55},{\"DataSourceID\":2,\"Value\":1}],"
            + "\"Groups\":[{\"GroupID\":1,\"GroupName\":\"G\"}],"
            + "\"Objects\":[{\"ObjectID\":7,\"GroupID\":1,\"Number\":\"A-7\",\"Name\":\"n\",\"Comment\":\"c\"},{\"ObjectID\":8,\"GroupID\":1,\"Number\":\"A-8\",\"Name\":\"n\",\"Comment\":\"c\"}],"
            + "\"Messages\":[{\"ObjectID\":7,\"X\":20,\"Y\":44,\"GpsTime\":\"/Date(1765800000000+0100)/\",\"VectorSpeed\":0,\"VectorAngle\":0},"
            + "{\"ObjectID\":8,\"X\":21,\"Y\":45,\"GpsTime\":\"/Date(1765800000000+0100)/\",\"VectorSpeed\":0,\"VectorAngle\":0}]}";

    @Test
    public void lastMessageTasksTakeIgnitionOnlyFromTheStartSource() throws Exception {
        try (MockWebServer server = new MockWebServer()) {
            // One response is queued per task, since both tasks below fetch the same data.
            server.enqueue(new MockResponse().setBody(LAST_MESSAGES));
            server.enqueue(new MockResponse().setBody(LAST_MESSAGES));
            GetClientLastMsgResponse list = (GetClientLastMsgResponse) run(server, (client, result) ->
                    new FetchLastMsgTask(client, new MainThreadPoster(), "u", "p", 12, result));
            ArrayList<VehicleObject> vehicles = list.getVehicleObjects();
            // Vehicle 7 reads start 1 from its Start source; vehicle 8, with no Start data, reads
            // 0.
            assertEquals(1, vehicles.get(0).start);
            assertEquals(0, vehicles.get(1).start);
            // User, password and client id go as query parameters, with propertyID fixed at -1.
            assertEquals("/mt24api/wsREST/WCFRestJson.svc/GetClientLastMsgAppJson?userName=u&password=p&clientID=12&propertyID=-1",
                    server.takeRequest().getPath());

            GetClientLastMsgMapResponse map = (GetClientLastMsgMapResponse) run(server, (client, result) ->
                    new FetchLastMapTask(client, new MainThreadPoster(), "u", "p", 12, result));
            ArrayList<MarkerOptions> markers = map.getMarkerOptions();
            // Marker colour follows ignition: green for the started vehicle, gray for the other.
            assertTrue(shadowOf(markers.get(0).getIcon().getBitmap()).getDescription().contains("green_location"));
            assertTrue(shadowOf(markers.get(1).getIcon().getBitmap()).getDescription().contains("gray_location"));
            // Y is the latitude: Y values 44 and 45 give bounds whose center is (44 + 45) / 2 =
            // 44.5.
            assertEquals(44.5, map.getLatLngBounds().getCenter().latitude, 1e-9);
        }
    }

    @Test
    public void reportListBuildsReportUrlsAndDateFlags() throws Exception {
        try (MockWebServer server = new MockWebServer()) {
            // Three entries: one with both day parameters, one with only a start day, and one with
            // a null title.
            server.enqueue(new MockResponse().setBody("{\"List\":["
                    + "{\"ReportTitle\":\"Span\",\"ReportUrl\":\"/F/Span\",\"Parameters\":[{\"Name\":\"userName\",\"Value\":\"ru\"},{\"Name\":\"pass\",\"Value\":\"rp\"},{\"Name\":\"DayFromParam\",\"Value\":\"\"},{\"Name\":\"DayToParam\",\"Value\":\"\"}]},"
                    + "{\"ReportTitle\":\"Single\",\"ReportUrl\":\"/F/Single\",\"Parameters\":[{\"Name\":\"DayFromParam\",\"Value\":\"\"}]},"
                    + "{\"ReportTitle\":null,\"ReportUrl\":\"/F/Hidden\",\"Parameters\":[]}]}"));
            ArrayList<Report> reports = (ArrayList<Report>) run(server, (client, result) ->
                    new ReportListLoader(client, new MainThreadPoster(), "u@x", "p\"1", result));

            // The entry with a null title is left out, leaving two reports.
            assertEquals(2, reports.size());
            Report span = reports.get(0), single = reports.get(1);
            // Parameters with values keep those values in username and password, which
            // String.format puts back through the two %s slots; the day parameters are not
            // appended.
            assertEquals("https://fleet-service.example/ReportServer?%2fF/Span&rs%3aCommand=Render&rs%3aFormat=HTML4.0&rc%3aToolbar=false&userName=ru&pass=rp",
                    String.format(span.url, span.username, span.password));
            // DayFromParam together with DayToParam marks a date range; DayFromParam alone marks a
            // single date.
            assertTrue(span.dateSpan);
            assertFalse(span.dateSingle);
            assertTrue(single.dateSingle);
            assertFalse(single.dateSpan);
            RecordedRequest request = server.takeRequest();
            // The credentials go as a JSON body, so the quote in the password arrives escaped.
            assertEquals("{\"Password\":\"p\\\"1\",\"UserName\":\"u@x\"}", request.getBody().readUtf8());
        }
    }

    @Test
    public void reportHtmlAnswersTheChallengeOnceAndMendsTheHtml() throws Exception {
        try (MockWebServer server = new MockWebServer()) {
            // A 401 carrying a Basic challenge makes OkHttp call the loader's authenticator.
            MockResponse challenge = new MockResponse().setResponseCode(401).addHeader("WWW-Authenticate", "Basic realm=\"R\"");
            server.enqueue(challenge);
            // Malformed HTML: style attributes with varied spacing, and one cell missing its
            // opening bracket.
            server.enqueue(new MockResponse().setBody("<TR><TD style=\"a\">1</TD>TD>2</TD><TD  style = \"b\" class=\"c\">3</TD></TR>"));
            server.enqueue(challenge);
            server.enqueue(challenge);

            String html = (String) run(server, (client, result) -> new ReportHtmlLoader(new MainThreadPoster(), "https://fleet.example/ReportServer?r", result));
            // Style attributes are removed wherever they stand, other attributes such as class are
            // kept, and the broken TD> regains its <.
            assertEquals("<TR><TD>1</TD><TD>2</TD><TD class=\"c\">3</TD></TR>", html);
            // The first request goes without credentials; only the retry after the challenge
            // carries a Basic header.
            assertEquals(null, server.takeRequest().getHeader("Authorization"));
            assertEquals("Basic WU9VUl9SRVBPUlRfVVNFUk5BTUU6WU9VUl9SRVBPUlRfUEFTU1dPUkQ=", server.takeRequest().getHeader("Authorization"));

            // With two challenges queued, the retry with credentials is refused as well, the
            // authenticator stops, and the error message is the status code.
            assertEquals("401", run(server, (client, result) -> new ReportHtmlLoader(new MainThreadPoster(), "https://fleet.example/ReportServer?r", result)));
        }
    }

    @Test
    public void addressLoaderCachesAndNeverShowsAStaleAnswer() throws Exception {
        // Host answers address lookups for the signed-in user, so the user's credentials are set
        // before any lookup.
        Host.startServer();
        AppRegistry.getUser().setUsername(Host.DEMO_EMAIL);
        AppRegistry.getUser().setPassword(Host.DEMO_PASSWORD);
        AddressLoader loader = new AddressLoader();
        TextView view = new TextView(RuntimeEnvironment.getApplication());
        TextView other = new TextView(RuntimeEnvironment.getApplication());
        // The view shows -- at once while the lookup runs, and the answer replaces it later.
        loader.displayAddress(44.8271, 20.4898, other);
        assertEquals("--", other.getText().toString());
        Host.waitFor(() -> !"--".equals(other.getText().toString()));
        assertEquals("Dunavska 63, Beograd", other.getText().toString());

        loader.displayAddress(44.7976, 20.4853, view);
        // Waits until the answer for the second location is queued on the main looper but not yet
        // delivered.
        long end = System.currentTimeMillis() + 10000;
        while (shadowOf(Looper.getMainLooper()).isIdle() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        // The first location is cached, so the view shows its address at once.
        loader.displayAddress(44.8271, 20.4898, view);
        assertEquals("Dunavska 63, Beograd", view.getText().toString());
        shadowOf(Looper.getMainLooper()).idle();
        // Running the queued answer for the second location must not overwrite the newer cached
        // text.
        assertEquals("Dunavska 63, Beograd", view.getText().toString());

        // After the password changes, the cached entry is not reused; the view ends with what Host
        // answers for the new credentials.
        AppRegistry.getUser().setPassword("changed");
        loader.displayAddress(44.8271, 20.4898, view);
        Host.waitFor(() -> "x".equals(view.getText().toString()));
    }
}
