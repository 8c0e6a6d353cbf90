package com.android.yesicity.api;

import com.android.yesicity.model.Comment;
import com.android.yesicity.model.YCPhoto;

import java.util.Map;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.GET;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.Part;
import retrofit.http.Path;
import retrofit.http.Query;
import retrofit.http.QueryMap;
import retrofit.mime.TypedFile;

/**
 * 访问 {@link com.android.yesicity.model.Timeline} 相关接口。
 */
public interface TimelineService {

    /**
     * All values, including the message, go in the query string rather than a request body. The
     * photo IDs are passed as one string, so the caller must format the list. The callback gets
     * the raw Response.
     */
    @POST("/timeline_events")
    void newTimelineEvent(@Query("access_token") String accessToken,
                            @Query("user_id") int userId,
                            @Query("message") String msg,
                            @Query("photo_ids") String photos,
                            Callback<Response> cb);

    /**
     * 获取时间线消息的评论。
     * @param tid  时间线 ID。
     * @param page 评论列表页号。
     * @param cb   回调函数。
     */
    @GET("/timeline_events/{id}/comments")
    void getTimelineComments(@Path("id") long tid, @Query("page") int page,
                             PageCallback<Comment> cb);

    /**
     * The comment text is sent as the body query parameter. The callback receives the created
     * Comment.
     */
    @POST("/timeline_events/{id}/comments")
    void commentTimeline(@Path("id") long tid,
                         @Query("access_token") String accessToken,
                         @Query("user_id") int userId,
                         @Query("body") String comment,
                         Callback<Comment> cb);

    /**
     * 分享为帖子。
     * @param accessToken 授权码。
     * @param userId      授权用户 ID。
     * @param title       分享 title。
     * @param url         分享 url。
     * @param cb          回调函数。
     */
    @POST("/shares")
    void shareToYesicity(@Query("access_token") String accessToken,
                         @Query("user_id") int userId,
                         @Query("title") String title,
                         @Query("url") String url,
                         Callback<Response> cb);

    /**
     * This is the same endpoint as the overload above, but here the map supplies every query
     * parameter, including the access token and user ID.
     */
    @POST("/shares")
    void shareToYesicity(@QueryMap Map<String, String> paramMap,
                         Callback<Response> cb);
    /**
     * 上传图片到服务器。
     * @param accessToken 授权码。
     * @param userId      授权用户 ID。
     * @param file        {@link retrofit.mime.TypedFile} 类型对象，用于上传图片文件。
     * @param cb          回调函数。
     */
    @Multipart
    @POST("/photos")
    void uploadPhotos(@Query("access_token") String accessToken,
                      @Query("user_id") int userId,
                      @Part("file") TypedFile file,
                      Callback<YCPhoto> cb);
}
