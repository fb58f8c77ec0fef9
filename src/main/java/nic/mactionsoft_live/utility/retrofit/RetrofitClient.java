/*
 * Builds a new Retrofit instance on each call and returns the ApiService proxy for BASE_URL, with
 * Gson parsing the bodies.
 */
package nic.mactionsoft_live.utility.retrofit;

import android.os.Handler;
import android.os.Looper;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitClient {
    /**
     * Endpoint paths resolve against this URL; Retrofit rejects a base URL without a trailing
     * slash.
     */
    private static final String BASE_URL = "https://api.example/webservice/";

    /** The web service's Retrofit API; its callbacks run on the main thread. */
    public static ApiService getApiService() {
        // Callbacks are posted to the main looper's Handler, so they can touch views directly.
        Handler mainThread = new Handler(Looper.getMainLooper());
        return new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(mainThread::post)
                .build()
                .create(ApiService.class);
    }
}
