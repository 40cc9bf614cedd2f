/*
 * Builds a Retrofit client for the app's REST API and shares one lazily created instance. Gson
 * reads only fields marked @Expose and uses EONotification's own deserializer.
 * getNotificationsList starts an asynchronous request for the notification list and hands the
 * result to the caller's callback.
 */
package com.zentatro.eventowlapp.data;

import android.content.res.Resources;

import com.zentatro.eventowlapp.R;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RESTClient {

    private static RESTClient instance;

    private String REST_BASE_URL;

    private RESTInterface apiService;

    public RESTClient(String base_url) {
        REST_BASE_URL = base_url;

        Gson gson = new GsonBuilder()
                .excludeFieldsWithoutExposeAnnotation()
                .registerTypeAdapter(EONotification.class, new EONotification.EONotificationDeserializer())
                .create();

        Retrofit restAdapter = new Retrofit.Builder()
                .baseUrl(REST_BASE_URL)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();

        apiService = restAdapter.create(RESTInterface.class);
    }

    public RESTInterface getApiService() {
        return apiService;
    }

    /**
     * Creates the shared client on the first call. Later calls return that same object and ignore
     * res, so the base URL is fixed by the app_subdomain resource on first use.
     */
    public static RESTClient getInstance(Resources res) {
        if (instance == null) {
            instance = new RESTClient("https://" + res.getString(R.string.app_subdomain) + ".eventowl.net/");
        }
        return instance;
    }


    /**
     * The request goes through the shared instance, not this object. The enqueued Call is returned
     * so that the caller can cancel it. The callback runs after the request completes or fails.
     */
    public Call<List<EONotification>> getNotificationsList(Callback<List<EONotification>> callback) {
        RESTInterface restInterface = instance.getApiService();
        Call<List<EONotification>> notificationsCall = restInterface.notificationsList();
        notificationsCall.enqueue(callback);
        return notificationsCall;
    }
}
