/*
 * Retrofit endpoints that fetch the user's notifications one page at a time and mark notifications
 * as read.
 */
package com.android.yesicity.api;

import com.android.yesicity.model.NotificationsPage;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Query;

public interface NotificationAPI {

  @GET("/notifications")
  void getNotificationsAsync(@Query("access_token") String accessToken,
                             @Query("user_id") int userId, @Query("page") int page, @Query("per_page") int per_page, Callback<NotificationsPage>cb);

  /**
   * Every id goes in a single "ids" query value, whose format the caller builds.
   */
  @POST("/notifications/read_all")
  void markNotificationsRead(@Query("access_token") String accessToken,
                             @Query("user_id") int userId, @Query("ids") String ids, Callback<Response> cb);
}
