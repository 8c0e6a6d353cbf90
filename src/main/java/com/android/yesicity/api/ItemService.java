/*
 * Retrofit endpoints for items: seasonal items, categories, search by sort and category or by
 * name, detail, reviews, and posting a review. Search results arrive as plain lists of
 * YCItemSearch; reviews come back paged through PageCallback.
 */
package com.android.yesicity.api;

import com.android.yesicity.model.Category;
import com.android.yesicity.model.Comment;
import com.android.yesicity.model.YCItemDetail;
import com.android.yesicity.model.YCItemSearch;

import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Path;
import retrofit.http.Query;
import retrofit.http.QueryMap;

public interface ItemService {

    @GET("/items/seasons")
    void itemsOfSeason(Callback<List<YCItemSearch>> itemOfChinaCallback);

    @GET("/item_categories")
    void getCategories(Callback<List<Category>> categoryCallback);

    /**
     * The value passed as clickcount is sent as the "sort" query parameter, and cid picks the
     * category. The next overload adds paging.
     */
    @GET("/items/search")
    void searchItems(@Query("sort") String clickcount, @Query("cid") String cid, Callback<List<YCItemSearch>> yCItemCallback);

    @GET("/items/search")
    void searchItems(@Query("sort") String clickcount, @Query("cid") String cid, @Query("page") int page, Callback<List<YCItemSearch>> cb);

    /**
     * Name search sends the name as q, with no sort or category.
     */
    @GET("/items/search")
    void searchItems(@Query("q") String name, @Query("page") int page, Callback<List<YCItemSearch>> cb);

    @GET("/items/{id}")
    void getItem(@Path("id") long id, Callback<YCItemDetail> yCItemDetailCallback);

    /**
     * Two forms of the same review request: named token, user and page, or any set of query
     * parameters in a map.
     */
    @GET("/items/{id}/reviews")
    void getItemComments(@Path("id") long id, @Query("access_token") String accessToken, @Query("user_id") int userId, @Query("page") int page, PageCallback<Comment> commentPageCallback);

    @GET("/items/{id}/reviews")
    void getItemComments(@Path("id") long id, @QueryMap Map<String, String> params, PageCallback<Comment> commentPageCallback);

    /**
     * Reviews are posted against an item order id, not the item id, with the fields sent as query
     * parameters.
     */
    @POST("/item_orders/{id}/review")
    void doComment(@Path("id") long id, @QueryMap Map<String, String> params, Callback<Response> cb);
}
