/*
 * Lazily builds one Retrofit instance with a Gson converter and returns that same instance on
 * every later call.
 */
package api;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/** Builds the Retrofit client once and hands out the same one to every screen. */
public class ApiClient {
    /** The backend's address; set it before the first call to point the app at another server. */
    public static String BASE_URL = "http://localhost:8080/";

    private static Retrofit retrofit;

    /**
     * synchronized, so two threads making the first call at once cannot build two clients.
     * BASE_URL is read only during that build; later changes are ignored.
     */
    public static synchronized Retrofit getClient() {
        if (retrofit == null) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(BASE_URL)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        return retrofit;
    }
}
