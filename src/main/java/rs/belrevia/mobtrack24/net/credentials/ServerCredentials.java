/*
 * OkHttp calls authenticate after a 401 reply; returning a request retries the call with Basic
 * credentials, and returning null hands the 401 to the caller.
 */
package rs.belrevia.mobtrack24.net.credentials;

import okhttp3.Authenticator;
import okhttp3.Credentials;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Route;

/**
 * Answers the report server's 401 once with Basic credentials; a second 401 gives up.
 */
public class ServerCredentials implements Authenticator {
    private final String user;
    private final String password;

    /** host names the server that the credentials are meant for. */
    public ServerCredentials(String user, String password, String host) {
        this.user = user;
        this.password = password;
    }

    @Override
    public Request authenticate(Route route, Response response) {
        // If the failed request already carried an Authorization header, the credentials were
        // refused, so it stops here instead of retrying endlessly.
        if (response.request().header("Authorization") != null) {
            return null;
        }
        return response.request().newBuilder().header("Authorization", Credentials.basic(user, password)).build();
    }
}
