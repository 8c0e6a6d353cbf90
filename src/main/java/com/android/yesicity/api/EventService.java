/*
 * Retrofit endpoints for events: listing, detail, comments, watch and join toggles, orders,
 * categories, search, photo upload and the photo list. Paged responses go through PageCallback,
 * which turns the response map into a Page; the other calls use plain callbacks. Calls made for a
 * signed-in user pass access_token and user_id as query parameters.
 */
package com.android.yesicity.api;

import com.android.yesicity.model.Comment;
import com.android.yesicity.model.EventCategory;
import com.android.yesicity.model.EventStatus;
import com.android.yesicity.model.ItemTnOder;
import com.android.yesicity.model.SearchEvent;
import com.android.yesicity.model.User;
import com.android.yesicity.model.YCEvent;
import com.android.yesicity.model.YCPhoto;

import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.DELETE;
import retrofit.http.GET;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.Part;
import retrofit.http.Path;
import retrofit.http.Query;
import retrofit.http.QueryMap;
import retrofit.mime.TypedFile;

public interface EventService {

    /**
     * These three overloads share one path. A parameter left out of the signature is not sent, so
     * the server applies its own paging defaults.
     */
    @GET("/events")
    void getEvents(@Query("page") int page, @Query("page_size") int page_size, PageCallback<YCEvent> eventPageCallback);

    @GET("/events")
    void getEvents(@Query("page") int page, PageCallback<YCEvent> eventPageCallback);

    @GET("/events")
    void getEvents(PageCallback<YCEvent> eventPageCallback);

    @GET("/events/{id}")
    void getEventDetail(@Path("id") long id, Callback<YCEvent> eventCallback);

    /**
     * Comments use a page parameter but no page size, unlike the event listing.
     */
    @GET("/events/{id}/comments")
    void getEventComments(@Path("id") long id, PageCallback<Comment> commentPageCallback);

    @GET("/events/{id}/comments")
    void getEventComments(@Path("id") long id, @Query("page") int page, PageCallback<Comment> commentPageCallback);

    /**
     * The params map is sent as query parameters, not as a form body. Its keys must be the
     * server's field names.
     */
    @POST("/events/{id}/comments")
    void commentEvent(@Path("id") long id, @QueryMap Map<String, String> params, Callback<Response> cb);

    /**
     * Watch state is read here and changed with likeEvent (POST watch) and unlikeEvent (DELETE
     * unwatch).
     */
    @GET("/events/{id}/has_watched")
    void hasLikedEvent(@Path("id") long id, @Query("access_token") String accessToken, @Query("user_id") int userId, Callback<EventStatus> cb);

    @POST("/events/{id}/watch")
    void likeEvent(@Path("id") long id, @Query("access_token") String accessToken, @Query("user_id") int userId, Callback<Response> cb);

    @DELETE("/events/{id}/unwatch")
    void unlikeEvent(@Path("id") long id, @Query("access_token") String accessToken, @Query("user_id") int userId, Callback<Response> cb);

    /**
     * Join state works the same way, toggled with joinEvent and quitEvent.
     */
    @GET("/events/{id}/has_joined")
    void hasJoinedEvent(@Path("id") long id, @Query("access_token") String accessToken, @Query("user_id") int userId, Callback<EventStatus> cb);

    @POST("/events/{id}/join")
    void joinEvent(@Path("id") long id, @Query("access_token") String accessToken, @Query("user_id") int userId, Callback<Response> cb);

    @DELETE("/events/{id}/unjoin")
    void quitEvent(@Path("id") long id, @Query("access_token") String accessToken, @Query("user_id") int userId, Callback<Response> cb);

    @GET("/events/{id}/joined_users")
    void getJoinedUsers(@Path("id") long id, Callback<List<User>> cb);

    /**
     * A POST despite the "get" prefix; it creates an event order, with the mobile number sent in
     * the query.
     */
    @POST("/event_orders")
    void getEventOrders(@Query("access_token") String accessToken, @Query("user_id") int userId, @Query("event_id") String event_id, @Query("mobile") String mobil, Callback<ItemTnOder> cb);

    @GET("/event_categories")
    void getEventsCategories(Callback<List<EventCategory>> eventCategoryCallback);

    /**
     * The two search overloads differ only in callback type. PageCallback expects a map-shaped
     * page, while the List callback expects a bare array, so pick the one matching the response.
     * Search uses per_page, whereas the listing uses page_size.
     */
    @GET("/events/search")
    void searchEvents(@Query("q") String query, @Query("c") long cid, @Query("page") int page, @Query("per_page") int page_size, PageCallback<SearchEvent> searchEventPageCallback);

    @GET("/events/search")
    void searchEvents(@Query("q") String query, @Query("c") long cid, @Query("page") int page, @Query("per_page") int page_size, Callback<List<SearchEvent>> searchEventPageCallback);

    /**
     * Multipart upload with the file in the "image" part. The event id goes in the path, and
     * extraId is sent separately as an "id" query parameter.
     */
    @Multipart
    @POST("/events/{id}/photos")
    void uploadPhotos(@Path("id") long id, @Query("access_token") String accessToken, @Query("user_id") int userId, @Query("id") long extraId, @Part("image") TypedFile image, Callback<Response> cb);

    /**
     * Top events come back paged, like the main listing.
     */
    @GET("/events/top")
    void getTopEvents(PageCallback<YCEvent> eventPageCallback);

    @GET("/events/{id}/photos")
    void getEventPhotos(@Path("id") long id, Callback<List<YCPhoto>> cb);
}
