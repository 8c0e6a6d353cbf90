package com.android.yesicity.api;

import java.util.Map;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.DELETE;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Path;
import retrofit.http.Query;
import retrofit.http.QueryMap;

/**
 * 邮寄地址的相关API。
 */
public interface UserAddressesService {

    /**
     * 添加邮寄地址
     */
    @POST("/user_addresses")
    void addNewAddresses(@Query("access_token") String accessToken,
                         @Query("user_id") int user_id,
                         @QueryMap Map<String, String> addressInfo,
                         Callback<Response> cb);

    /**
     * 删除邮寄地址
     */
    @DELETE("/user_addresses/{id}")
    void deleteAddresses(@Path("id") long id,
                         @Query("access_token") String accessToken,
                         @Query("user_id") int user_id,
                         Callback<Response> cb);

    /**
     * 更新邮寄地址
     */
    @PUT("/user_addresses/{id}")
    void editAddresses(@Path("id") long id,
                       @Query("access_token") String accessToken,
                       @Query("user_id") int user_id,
                       @QueryMap Map<String, String> addressInfo,
                       Callback<Response> cb);
}
