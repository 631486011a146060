/*
 * Resolves coordinates to address text on background threads and writes it into TextViews that may
 * be reused for other coordinates. displayAddress binds the view to a request key, then either
 * answers from the cache or submits an AddressFetchTask. That task calls requestAddress, caches
 * the result and posts an AddressUpdateTask to the handler. isStale is checked at each hop, so
 * only the latest request for a view writes to it.
 */
package rs.belrevia.mobtrack24.net;

import android.os.Handler;
import android.text.TextUtils;
import android.widget.TextView;

import okhttp3.Response;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import java.io.IOException;
import java.util.Collections;
import java.util.Map;
import java.util.Objects;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AddressLoader {
    /**
     * Keyed by the full request fragment, credentials included, so different users never share
     * entries.
     */
    AddressCache addressCache = new AddressCache();
    /**
     * Maps each view to the key it currently wants. Weak keys let discarded views drop out without
     * an explicit clear.
     */
    private Map pendingViews = Collections.synchronizedMap(new WeakHashMap());
    /**
     * Bound to the looper of the thread that constructs the loader, which is where view updates
     * run.
     */
    Handler handler = new Handler();
    /**
     * At most five lookups run at once; further ones queue.
     */
    private ExecutorService executor = Executors.newFixedThreadPool(5);

    // True when the view has since been bound to a different request
    static boolean isStale(AddressLoader addressLoader, AddressTarget addressTarget) {
        String key = (String) addressLoader.pendingViews.get(addressTarget.view);
        return key == null || !key.equals(addressTarget.address);
    }

    /**
     * Returns the parsed address, "" when the response holds no result element, or null on any
     * failure.
     */
    static String requestAddress(AddressLoader addressLoader, String addressRequest) {
        Objects.requireNonNull(addressLoader);
        try {
            // A new client is built per call.
            OkHttpClient client = ServerSetting.redirect(new OkHttpClient.Builder()).build();
            Request.Builder request = new Request.Builder();
            request.url(HttpUrl.get("https://geo-service.example/lbs/webservices/GetAddress.asmx?op=GetAddressForCoordinatesMobtrack"));
            request.post(RequestBody.create(MediaType.get("text/xml; charset=utf-8"),
                    "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"><soap:Body><GetAddressForCoordinatesMobtrack xmlns=\"http://www.geo-service.example/\">"
                    + addressRequest + "</GetAddressForCoordinatesMobtrack></soap:Body></soap:Envelope>"));
            Response response = client.newCall(request.build()).execute();
            if (!response.isSuccessful()) {
                response.close();
                throw new IOException("Unexpected code " + response);
            }
            String data = response.body().string();
            try {
                // Example: "…<GetAddressForCoordinatesMobtrackResult>Main St
                // 5</GetAddressForCoordinatesMobtrackResult>…" yields group 0
                // "GetAddressForCoordinatesMobtrackResult>Main St
                // 5</GetAddressForCoordinatesMobtrackResult", and the two replaces leave "Main St
                // 5". The reluctant .+? takes the first result and cannot span line breaks.
                Matcher m = Pattern.compile("(GetAddressForCoordinatesMobtrackResult\\>)(.+?)(<\\/GetAddressForCoordinatesMobtrackResult)").matcher(data);
                if (m.find()) {
                    return m.toMatchResult().group(0).replace("GetAddressForCoordinatesMobtrackResult>", "").replace("</GetAddressForCoordinatesMobtrackResult", "");
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return "";
        } catch (Throwable t) {
            t.printStackTrace();
            // Running out of memory empties the cache to free space.
            if (t instanceof OutOfMemoryError) {
                addressLoader.addressCache.clear();
            }
            return null;
        }
    }

    // Escapes XML special characters so credentials cannot break the SOAP body
    private static String xmlEscape(String value) {
        return value == null ? null : TextUtils.htmlEncode(value);
    }

    /** Shows no address in the view; a lookup still running for it is then stale. */
    public void clearAddress(TextView textView) {
        pendingViews.remove(textView);
        textView.setText("");
    }

    public void displayAddress(double lat, double lon, TextView textView) {
        if (textView == null) {
            return;
        }
        // This key is both the cache key and the body inserted into the SOAP request, with lon
        // before lat, e.g. …<lon>20.46</lon><lat>44.81</lat>.
        String key = new StringBuilder("<userName>").append(xmlEscape(AppRegistry.getUser().getUsername())).append("</userName><pass>").append(xmlEscape(AppRegistry.getUser().getPassword())).append("</pass><lon>").append(lon).append("</lon><lat>").append(lat).append("</lat>").toString();
        // Binding before the cache check makes any older lookup for this view stale.
        pendingViews.put(textView, key);
        String address = addressCache.get(key);
        if (address != null) {
            textView.setText(address);
        } else {
            AddressTarget target = new AddressTarget(this, key, textView);
            executor.submit(new AddressFetchTask(this, target));
            // The "--" placeholder stays until the posted update runs, which is after this call
            // returns when called on the handler's thread.
            textView.setText("--");
        }
    }
}
