/*
 * Retrofit endpoints for groups and their topics: the user's own groups, sections, groups by
 * section or query, topics, members and replies, joining and leaving, and posting topics or
 * replies. Topic and reply lists go through PageCallback; group and member lists arrive as plain
 * lists.
 */
package com.android.yesicity.api;

import com.android.yesicity.model.Category;
import com.android.yesicity.model.Comment;
import com.android.yesicity.model.Group;
import com.android.yesicity.model.Topic;
import com.android.yesicity.model.User;

import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.DELETE;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Path;
import retrofit.http.Query;
import retrofit.http.QueryMap;

public interface GroupService {

  /**
   * Needs the signed-in user's token and id, and is paged by page number.
   */
  @GET("/groups/my")
  void getMyGroups(@Query("access_token") String accessToken, @Query("user_id") int userId, @Query("page") int page, PageCallback<Group> callback);

  @GET("/groups/sections")
  void getGroupCategories(Callback<List<Category>> callback);

  /**
   * Filters by section_id and the text query q. The overload without page size leaves that choice
   * to the server.
   */
  @GET("/groups")
  void getGroupsInCategory(@Query("page") int page, @Query("per_page") int page_size, @Query("section_id") String cat, @Query("q") String query, Callback<List<Group>> callback);

  @GET("/groups")
  void getGroupsInCategory(@Query("page") int page, @Query("section_id") String cat, @Query("q") String query, Callback<List<Group>> callback);

  /**
   * The per_page overload below only adds an explicit page size; both return pages of Topic.
   */
  @GET("/groups/{id}/topics")
  void getGroupTopics(@Path("id") long id, @Query("page") int page, PageCallback<Topic> pageCallback);

  @GET("/groups/{id}/topics")
  void getGroupTopics(@Path("id") long id, @Query("page") int page, @Query("per_page") int page_size, PageCallback<Topic> pageCallback);

  /**
   * Members arrive as a bare list, not a Page, so the caller cannot read paging data from the
   * response.
   */
  @GET("/groups/{id}/members")
  void getGroupMembers(@Path("id") long id, @Query("page") int page, Callback<List<User>> callback);

  @GET("/groups/{id}/members")
  void getGroupMembers(@Path("id") long id, @Query("page") int page, @Query("per_page") int page_size, Callback<List<User>> callback);

  /**
   * Reply lists are paged like topics and return Comment elements.
   */
  @GET("/topics/{id}/replies")
  void getTopicReplies(@Path("id") long id, @Query("page") int page, PageCallback<Comment> pageCallback);

  @GET("/topics/{id}/replies")
  void getTopicReplies(@Path("id") long id, @Query("page") int page, @Query("per_page") int page_size, PageCallback<Comment> pageCallback);

  @GET("/topics/{id}")
  void getGroupTopicDetail(@Path("id") long topicId, Callback<Topic> topicCallback);

  /**
   * Join is a POST and leave is a DELETE on a sibling path; both identify the user by query token
   * and id.
   */
  @POST("/groups/{id}/join")
  void joinGroup(@Path("id") long groupId, @Query("access_token") String accessToken, @Query("user_id") int userId, Callback<Response> cb);

  @DELETE("/groups/{id}/unjoin")
  void quitGroup(@Path("id") long groupId, @Query("access_token") String accessToken, @Query("user_id") int userId, Callback<Response> cb);

  /**
   * The new topic's fields go in the params map as query parameters.
   */
  @POST("/groups/{id}/topics")
  void newGroupTopic(@Path("id") long id, @QueryMap Map<String, String> params, Callback<Response> cb);

  /**
   * The id here is a topic id, not a group id.
   */
  @POST("/topics/{id}/replies")
  void replyTopic(@Path("id") long topicId, @QueryMap Map<String, String> params, Callback<Response> cb);
}
