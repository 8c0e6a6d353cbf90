/*
 * Declares the user-related REST calls as a Retrofit interface: a proxy built from it turns each
 * method into an HTTP request whose path is resolved against the adapter's endpoint. Methods
 * ending in a Callback or PageCallback return nothing and deliver their result to that callback,
 * while the two registerUser methods return the parsed User and block until the reply arrives.
 * Calls made for the signed-in user carry access_token and user_id as query parameters, and most
 * list calls take page and per_page.
 */
package com.android.yesicity.api;

import com.android.yesicity.model.Account;
import com.android.yesicity.model.ItemOrder;
import com.android.yesicity.model.ItemTnOder;
import com.android.yesicity.model.MailingAddress;
import com.android.yesicity.model.SearchEvent;
import com.android.yesicity.model.Timeline;
import com.android.yesicity.model.User;
import com.android.yesicity.model.UserPage;
import com.android.yesicity.model.UserSearch;
import com.android.yesicity.model.YCOrder;

import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Part;
import retrofit.http.Path;
import retrofit.http.Query;
import retrofit.http.QueryMap;
import retrofit.mime.TypedFile;

/**
 * 获取用户信息！
 */
public interface UserService {
    /**
     * The caller's own account; uid is a long here, where the other calls take an int.
     */
    @GET("/users/me")
    void getMeAsync(@Query("access_token") String token,
                    @Query("user_id") long uid,
                    Callback<Account> cb);

    /**
     * Pages through the signed-in user's mailing addresses; pageSize is sent as per_page.
     */
    @GET("/users/me/addresses")
    void getMyAddresses (@Query("access_token") String token,
                         @Query("user_id") int uid,
                         @Query("page") int page,
                         @Query("per_page") int pageSize,
                         PageCallback<MailingAddress> cb);

    /**
     * Paged timeline of the signed-in user; here the size is sent under the name page_size.
     */
    @GET("/users/me/timeline")
    void getMyTimelineAsync(@Query("access_token") String token,
                            @Query("user_id") int uid,
                            @Query("page") int page,
                            @Query("page_size") int pageSize,
                            PageCallback<Timeline> cb);

    /**
     * The path id names the user to follow, while uid in the query is the acting user; the
     * callback gets the raw Response, not a parsed model.
     */
    @POST("/users/{id}/follow")
    void followUserAsync(@Path("id") int user_id,
                         @Query("access_token") String token,
                         @Query("user_id") int uid,
                         Callback<Response> cb);

    /**
     * Same split as followUserAsync: path id is the target, uid the acting user.
     */
    @POST("/users/{id}/unfollow")
    void unfollowUserAsync(@Path("id") int user_id,
                         @Query("access_token") String token,
                         @Query("user_id") int uid,
                         Callback<Response> cb);

    /**
     * Another user's timeline; token and uid identify the viewer, not the owner.
     */
    @GET("/users/{id}/timeline")
    void getUserTimelineAsync(@Path("id") int id,
                              @Query("access_token") String token,
                              @Query("user_id") int uid,
                              @Query("page") int page,
                              @Query("per_page") int pageSize,
                              PageCallback<Timeline> cb);

    /**
     * Followers of any user, sent without a token; the whole page is parsed into one UserPage.
     */
    @GET("/users/{id}/followers")
    void getFollowersAsync(@Path("id") int id,
                           @Query("page") int page,
                           @Query("per_page") int pageSize,
                           Callback<UserPage> cb);

    /**
     * Same shape as getFollowersAsync, but the user comes from token and uid instead of a path id.
     */
    @GET("/users/me/followers")
    void getMyFollowersAsync(@Query("access_token") String token,
                           @Query("user_id") int uid,
                           @Query("page") int page,
                           @Query("per_page") int pageSize,
                           Callback<UserPage> cb);

    /**
     * Paged following list parsed into a UserPage; the overload below hits the same path.
     */
    @GET("/users/{id}/following_users")
    void getFollowingAsync(@Path("id") int id,
                           @Query("page") int page,
                           @Query("per_page") int pageSize,
                           Callback<UserPage> cb);

    @GET("/users/me/following_users")
    void getMyFollowingAsync(@Query("access_token") String token,
                             @Query("user_id") int uid,
                             @Query("page") int page,
                             @Query("per_page") int pageSize,
                             Callback<UserPage> cb);

    /**
     * Same path as the paged overload, but sends no page or per_page and uses a PageCallback of
     * User.
     */
    @GET("/users/{id}/following_users")
    void getFollowingAsync(@Path("id") int id,
                           PageCallback<User> cb);

    /**
     * Searches by the text q without a token; each page arrives as a plain list.
     */
    @GET("/users/search")
    void searchUserAsync(@Query("q") String q,
                         @Query("page") int page,
                         @Query("per_page") int pageSize,
                         Callback<List<UserSearch>> cb);

    /**
     * Public profile by id, parsed into the same Account model as getMeAsync.
     */
    @GET("/users/{id}")
    void getUserInfoAsync(@Path("id")int user_id,
                          Callback<Account> cb);

    /**
     * All numbers travel in the single phones query parameter, as the caller formats them.
     */
    @POST("/users/upload_phones")
    void uploadPhonesAsync(@Query("access_token") String token,
                           @Query("user_id") int uid,
                           @Query("phones") String data,
                           Callback<Response> cb);

    /**
     * The all string is passed through unchanged; the result is a plain List of User.
     */
    @GET("/users/unfollow_mobile_users")
    void getUnfollowMobileAsync(@Query("access_token") String token,
                                @Query("user_id") int uid,
                                @Query("all") String all,
                                Callback<List<User>> cb);

    @GET("/users/unregistered_mobiles")
    void getUnRegisterMobileAsync(@Query("access_token") String token,
                                  @Query("user_id") int uid,
                                  Callback<List<String>> cb);

    /**
     * Synchronous: the fields go in a form-encoded body, the calling thread blocks, and a failed
     * request throws the RetrofitError instead of returning.
     */
    @FormUrlEncoded
    @POST("/users")
    User registerUser(@Field("email") String email,
                               @Field("login") String login,
                               @Field("name") String name,
                               @Field("password") String password);

    /**
     * Same as above plus a city_name field; Java tells the overloads apart by the extra parameter.
     */
    @FormUrlEncoded
    @POST("/users")
    User registerUser(@Field("email") String email,
                      @Field("login") String login,
                      @Field("name") String name,
                      @Field("city_name") String city_name,
                      @Field("password") String password);

    /**
     * Asynchronous form of the five-field registration; the created User arrives in the callback.
     */
    @FormUrlEncoded
    @POST("/users")
    void registerUserAsync(@Field("email") String email,
                           @Field("login") String login,
                           @Field("name") String name,
                           @Field("city_name") String city_name,
                           @Field("password") String password,
                           Callback<User> cb);

    /**
     * Posts to /users.json rather than /users and hands back the raw Response.
     */
    @FormUrlEncoded
    @POST("/users.json")
    void registerUserAsync(@Field("email") String email,
                           @Field("login") String login,
                           @Field("name") String name,
                           @Field("password") String password,
                           Callback<Response> cb);

    /**
     * Path id is the profile to update and user_id the acting user; each paramMap entry becomes
     * one more query parameter, so changed fields travel in the URL.
     */
    @PUT("/users/{id}")
    void updateProfileAsync(@Path("id") int uid,
                            @Query("access_token") String token,
                            @Query("user_id") int userId,
                            @QueryMap Map<String, String> paramMap,
                            Callback<Response> cb);

    /**
     * Multipart request: the image is the avatar part of the body while token and uid stay in the
     * query string.
     */
    @Multipart
    @POST("/users/set_avatar")
    void updateAvatarAsync(@Query("access_token") String token,
                           @Query("user_id") int uid,
                           @Part("avatar") TypedFile file,
                           Callback<Response> cb);

    /**
     * 拍卖商城用来购买拍卖品。
     */
    @POST("/item_orders")
    void buyItems(@Query("access_token") String auth_token,
                  @Query("user_id") int uid,
                  @Query("item_id") long id,
                  @Query("sku_id") long skuId,
                  @Query("user_address_id") long itemAddressid,
                  @Query("count") int count,
                  Callback<ItemTnOder> cb);

    /**
     * Paged only by the page parameter: each page arrives as a plain list.
     */
    @GET("/item_orders")
    void getMyItemOrders(@Query("access_token") String accessToken,
                         @Query("user_id") int userId,
                         @Query("page") int page,
                         Callback<List<ItemOrder>> cb);

    /**
     * No per_page is sent, and the page arrives as a plain List.
     */
    @GET("/users/me/events")
    void getMyEvent (@Query("access_token") String token,
                         @Query("user_id") int uid,
                         @Query("type") String type,
                         @Query("page") int page,
                         Callback<List<SearchEvent>> cb);

    /**
     * Adds per_page and swaps the List callback for a PageCallback; type passes through as given.
     */
    @GET("/users/me/events")
    void getMyEvent(@Query("access_token") String token,
                    @Query("user_id") int uid,
                    @Query("type") String type,
                    @Query("page") int page,
                    @Query("per_page") int pageSize,
                    PageCallback<SearchEvent> cb);

    /**
     * Seat orders of the signed-in user, paged by page and per_page.
     */
    @GET("/users/me/seat_orders")
    void getMySeatOrders(@Query("access_token") String accessToken,
                         @Query("user_id") int userId,
                         @Query("page") int page,
                         @Query("per_page") int pageSize,
                         PageCallback<YCOrder> cb);
}
