/*
 * Runs each server call on an executor supplied by the caller. Each public method wraps its
 * arguments in a loader Runnable and returns at once, and the result goes to the given callback.
 * The OkHttpClient built in the constructor is shared by every loader except the HTML one. Every
 * loader receives the MainThreadPoster, which posts to the main looper.
 */
package rs.belrevia.mobtrack24.net;

import com.google.gson.Gson;

import okhttp3.OkHttpClient;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import rs.belrevia.mobtrack24.net.callback.Callback;
import rs.belrevia.mobtrack24.net.fetch.FetchLastMapTask;
import rs.belrevia.mobtrack24.net.fetch.FetchLastMsgTask;
import rs.belrevia.mobtrack24.net.fetch.LoginLoader;
import rs.belrevia.mobtrack24.net.fetch.AddressLoader;
import rs.belrevia.mobtrack24.net.fetch.ObjectInfoLoader;
import rs.belrevia.mobtrack24.net.fetch.ReportHtmlLoader;
import rs.belrevia.mobtrack24.net.fetch.ReportListLoader;
import rs.belrevia.mobtrack24.net.fetch.TripDataCallback;
import rs.belrevia.mobtrack24.net.fetch.TripDataLoader;

public class ApiClient {
    /**
     * Because the caller supplies the executor, it decides how many requests run at once.
     */
    private ExecutorService executor;
    private MainThreadPoster poster;
    /**
     * Passed only to LoginLoader.
     */
    private Gson gson;

    /**
     * Built once, so requests share its connection pool.
     */
    private OkHttpClient client;

    public ApiClient(ExecutorService executor, MainThreadPoster poster, Gson gson) {

        this.executor = executor;
        this.poster = poster;
        this.gson = gson;

        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // The same 45-second limit applies to connect, read and write separately. OkHttp's read
        // timeout is per read, so a slow response can take longer than that in total.
        long sec = 45L;
        builder.connectTimeout(sec, TimeUnit.SECONDS);
        builder.readTimeout(sec, TimeUnit.SECONDS);
        builder.writeTimeout(sec, TimeUnit.SECONDS);
        builder.retryOnConnectionFailure(true);
        this.client = ServerSetting.redirect(builder).build();

    }

    public void fetchUser(final String username, final String password, Callback callback) {
        LoginLoader ll = new LoginLoader(this.client, poster, gson, username, password, callback);
        executor.execute(ll);
    }

    public void loadAddress(final String username, final String password, final double lat, final double lon, final Callback callback) {
        // This AddressLoader is the net.fetch class, not the net.AddressLoader in this package. It
        // gets no TextView, only the callback.
        AddressLoader loader = new AddressLoader(client, poster, username, password, lat, lon, callback);
        executor.execute(loader);
    }


    public void getClientLastMsgMap(final String username, final String password, final int clientId, final Callback callback) {
        // Takes the same arguments as getClientLastMsg and differs only in the task class.
        FetchLastMapTask task = new FetchLastMapTask(this.client, this.poster, username, password, clientId, callback);
        executor.execute(task);
    }

    /**
     * clientId is passed through unchanged, with no range check here.
     */
    public void getClientLastMsg(final String username, final String password, final int clientId, final Callback callback) {
        FetchLastMsgTask task = new FetchLastMsgTask(this.client, this.poster, username, password, clientId, callback);
        executor.execute(task);
    }

    /**
     * The two URLs are passed as given, with no credentials, and the result goes to a
     * TripDataCallback rather than a Callback.
     */
    public void loadTripData(final String messagesUrl, final String tripStopsUrl, TripDataCallback callback) {
        TripDataLoader loader = new TripDataLoader(this.client, this.poster, messagesUrl, tripStopsUrl, callback);
        executor.execute(loader);
    }

    /**
     * objectId reaches the loader unchanged.
     */
    public void getObjectDetail(final String username, final String password, final int objectId, final Callback callback) {
        ObjectInfoLoader oil = new ObjectInfoLoader(this.client, this.poster, username, password, objectId, callback);
        executor.execute(oil);
    }

    /**
     * Only the poster, URL and callback are passed, with no client and no credentials.
     */
    public void loadHtml(final String url, final Callback callback) {
        ReportHtmlLoader loader = new ReportHtmlLoader(this.poster, url, callback);
        executor.execute(loader);
    }

    /**
     * The credentials are sent in the JSON body, not in the URL as by the other methods.
     */
    public void getReports(String username, String password, Callback callback) {
        // Unlike the other credential calls, this passes no client id or coordinates, only the
        // login pair.
        ReportListLoader loader = new ReportListLoader(this.client, this.poster, username, password, callback);
        executor.execute(loader);
    }

}
