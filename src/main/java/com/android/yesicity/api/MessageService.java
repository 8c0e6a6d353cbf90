/*
 * Retrofit endpoints for private messages: sent and received lists, one message with its thread,
 * replying, sending, and marking a message viewed. List calls are paged through PageCallback, and
 * every call except getMessageAsync and sendMessageAsync carries the user's access token and id in
 * the query.
 */
package com.android.yesicity.api;

import com.android.yesicity.model.Message;
import com.android.yesicity.model.MessagePage;

import java.util.Map;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Path;
import retrofit.http.Query;
import retrofit.http.QueryMap;

public interface MessageService {

  /**
   * In the list calls user_id is a long, while in replyMessage and markMessageReadState it is an
   * int.
   */
  @GET("/messages/sent")
  void sentMessageListAsync(@Query("access_token") String access_token,
                            @Query("user_id") long user_id,
                            @Query("page") int page,
                            @Query("page_size") int page_size,
                            PageCallback<Message> messageListCallback);

  @GET("/messages/received")
  void receivedMessageListAsync(@Query("access_token") String access_token,
                                @Query("user_id") long user_id,
                                @Query("page") int page,
                                @Query("page_size") int page_size,
                                PageCallback<Message> messageListCallback);

  /**
   * Takes the id as a String and returns a MessagePage rather than a single Message.
   */
  @GET("/messages/{id}")
  void getMessageAsync(@Path("id") String id,
                          Callback<MessagePage> messageListCallback);

  /**
   * The reply body goes in the query string, not the request body.
   */
  @POST("/messages/{id}/reply")
  void replyMessage(@Path("id") long id,
                    @Query("access_token") String access_token,
                    @Query("user_id") int user_id,
                    @Query("body") String body,
                    Callback<Response> cb);

    /**
     * All fields for a new message, the token included, go in the params map as query parameters.
     */
    @POST("/messages")
    void sendMessageAsync(@QueryMap Map<String, String> params, Callback<Response> cb);

  /**
   * A PUT on the message's view path records that it was read.
   */
  @PUT("/messages/{id}/view")
  void markMessageReadState(@Path("id") long id,
                            @Query("access_token") String access_token,
                            @Query("user_id") int user_id,
                            Callback<Response> cb);
}
