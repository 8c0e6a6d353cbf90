/*
 * Retrofit endpoints for shops: top, paged and nearby lists, search, trades, detail, ads, reviews,
 * menus, seat and food orders, items and deals. Seat ordering spans several calls: orderSeatInShop
 * returns a YCOrder, and the seat order id then feeds getSeatOrderDetail, orderFoodInMenu and
 * getSeatOrderAID.
 */
package com.android.yesicity.api;

import com.android.yesicity.model.AID;
import com.android.yesicity.model.Ad;
import com.android.yesicity.model.Comment;
import com.android.yesicity.model.Deal;
import com.android.yesicity.model.FoodCategories;
import com.android.yesicity.model.Foods;
import com.android.yesicity.model.Shop;
import com.android.yesicity.model.ShopDetail;
import com.android.yesicity.model.ShopSearch;
import com.android.yesicity.model.Trade;
import com.android.yesicity.model.YCItem;
import com.android.yesicity.model.YCOrder;

import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Path;
import retrofit.http.Query;
import retrofit.http.QueryMap;

public interface ShopService {

    /**
     * The top shops arrive as a plain list, unlike the paged getShopsList below.
     */
    @GET("/shops/top")
    void getTopShops(Callback<List<ShopSearch>> shopPageCallback);

    @GET("/shops")
    void getShopsList(@Query("page") int page, PageCallback<Shop> shopPageCallback);

    @GET("/trades")
    void getTrades(Callback<List<Trade>> tradeCallback);

    @GET("/shops/{id}")
    void getShop(@Path("id") long id, Callback<ShopDetail> shopDetailCallback);

    @GET("/ads")
    void getShopAds(Callback<List<Ad>> adCallback);

    @GET("/shops/{id}/reviews")
    void getShopComments(@Path("id") long id, @Query("page") int page, PageCallback<Comment> commentPageCallback);

    /**
     * The path id is a food category id, not a shop id. A shop's categories come from
     * getFoodCategories first.
     */
    @GET("/food_categories/{id}/foods")
    void getShopMenu(@Path("id") long id, Callback<Foods> foodsCallback);

    @GET("/shops/{id}/food_categories")
    void getFoodCategories(@Path("id") long id, Callback<FoodCategories> foodCategoriesCallback);

    /**
     * center is passed through as a string, and range is a radius in meters.
     */
    @GET("/shops/within")
    void getNearbyShops(@Query("center") String center, @Query("range") float meters, Callback<List<ShopSearch>> shopCallback);

    /**
     * The three search calls share one path and differ only in the filter sent: text q, center, or
     * trade_id.
     */
    @GET("/shops/search")
    void searchShops(@Query("q") String query, @Query("page") int page, Callback<List<ShopSearch>> shopCallback);

    @GET("/shops/search")
    void searchShopsNearby(@Query("center") String center, @Query("page") int page, Callback<List<ShopSearch>> shopCallback);

    @GET("/shops/search")
    void searchShopsByTradeId(@Query("trade_id") int tradeId, Callback<List<ShopSearch>> shopCallback);


    /**
     * Reads back a seat order by the id of a seat order created through orderSeatInShop.
     */
    @GET("/seat_orders/{id}")
    void getSeatOrderDetail(@Path("id") long seatOrderId, Callback<YCOrder> cb);

    /**
     * The booking fields go in the params map as query parameters.
     */
    @POST("/shops/{id}/seat_orders")
    void orderSeatInShop(@Path("id") long shopId, @QueryMap Map<String, String> params, Callback<YCOrder> cb);

    @GET("/shops/{id}/items")
    void getShopItems(@Path("id") long shopId, @Query("access_token") String accessToken, @Query("user_id") int userId, Callback<List<YCItem>> cb);


    /**
     * A list query value is sent once per element, so ids [3, 7] give
     * selected_food_ids[]=3&selected_food_ids[]=7.
     */
    @POST("/seat_orders/{id}/food_orders")
    void orderFoodInMenu(@Path("id") long seatOrderId, @Query("access_token") String accessToken, @Query("user_id") int userId, @Query("selected_food_ids[]") List<Long> food_ids, @Query("pay_type") int pay_type, Callback<Response> cb);

    /**
     * Needs the seat order id plus the user's token and id, and returns an AID.
     */
    @GET("/seat_orders/{id}/get_jd_my")
    void getSeatOrderAID(@Path("id") long orderId, @Query("access_token") String accessToken, @Query("user_id") int userId, Callback<AID> cb);

    /**
     * Review fields go in the params map as query parameters.
     */
    @POST("/shops/{id}/reviews")
    void commentShop(@Path("id") long id, @QueryMap Map<String, String> params, Callback<Response> cb);

    /**
     * Both deal calls take a page number but return plain lists, not Page objects.
     */
    @GET("/deals")
    void getDeals(@Query("page") int page, Callback<List<Deal>> dealPageCallback);

    @GET("/deals/last")
    void getDealsLast(@Query("page") int page, Callback<List<Deal>> dealListCallback);
}
