/*
 * Declares three video calls as a Retrofit interface; none sends an access token, and each
 * delivers its parsed result to a Callback.
 */
package com.android.yesicity.api;

import com.android.yesicity.model.VideoCategory;
import com.android.yesicity.model.VideoDetail;
import com.android.yesicity.model.VideoInfo;

import java.util.List;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Path;
import retrofit.http.Query;

/**
 * 访问视频的相关接口
 */
public interface VideoService {
    @GET("/videos/category")
    void getVideoCategories(Callback<List<VideoCategory>> cb);

    /**
     * Videos of one category chosen by cat_id; no paging is sent.
     */
    @GET("/videos")
    void getVideoList(@Query("cat_id") long cat_id, Callback<List<VideoInfo>> cb);

    @GET("/videos/{id}")
    void getVideoDetail(@Path("id") long id, Callback<VideoDetail> cb);

}
