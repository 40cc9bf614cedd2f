/*
 * Retrofit declaration of one GET call whose JSON array becomes a list of EONotification.
 */
package com.zentatro.eventowlapp.data;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;

public interface RESTInterface {

    @GET("notifications/lists")
    Call<List<EONotification>> notificationsList();
}
