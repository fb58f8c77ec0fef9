/*
 * Builds a new Apache HttpClient on each call, with both the connection timeout and the socket
 * read timeout set to TIMEOUT_MS.
 */
package nic.mactionsoft_live.utility;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/** The HTTP client of the web-service calls. */
public class NetUtil {
    /**
     * 30000 ms is 30 seconds, allowed for connecting and again for each wait on data.
     */
    private static final int TIMEOUT_MS = 30000;

    public static HttpClient getClient() {
        HttpParams params = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(params, TIMEOUT_MS);
        HttpConnectionParams.setSoTimeout(params, TIMEOUT_MS);
        return new DefaultHttpClient(params);
    }
}
