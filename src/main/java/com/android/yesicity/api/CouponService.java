/*
 * Retrofit endpoints that list coupons, fetch one coupon by its id path segment, and place a
 * coupon order.
 */
package com.android.yesicity.api;

import com.android.yesicity.model.Coupon;
import com.android.yesicity.model.ItemTnOder;

import java.util.List;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Path;
import retrofit.http.Query;

public interface CouponService {

    @GET("/coupons")
    void getCouponsList(Callback<List<Coupon>> couponPageCallback);

    @GET("/coupons/{id}")
    void getCouponDetail(@Path("id") String id, Callback<Coupon> couponCallback);

    /**
     * Despite the "get" prefix this is a POST. Every argument, the access token included, goes in
     * the query string, and the reply is an ItemTnOder.
     */
    @POST("/coupons/coupon_orders")
    void getCouponOrders(@Query("access_token") String accessToken, @Query("user_id") int userId, @Query("coupon_id") String coupon_id, @Query("count") int count, Callback<ItemTnOder> cb);
}
