/*
 * Keeps a user's follower, following and unread counters as a Sprinkles row in the "account"
 * table, keyed by the user id; Gson fills the counters from snake_case JSON keys. The linked User
 * is not a column. Before a save it is saved first and its id is copied into uId. After a lookup
 * through Mongo.findById it is reloaded by that id. isValid copies the id too, so the key is set
 * as soon as validation runs.
 */
package com.android.yesicity.model;

import com.google.gson.annotations.SerializedName;

import se.emilsjolander.sprinkles.annotations.Column;
import se.emilsjolander.sprinkles.annotations.PrimaryKey;
import se.emilsjolander.sprinkles.annotations.Table;

@Table("account")
public class Account extends Mongo {

    /**
     * Stored as its own column, but uId, not this field, is the primary key.
     */
    @Column("_id") private int _id;
    @PrimaryKey
    @Column("u_id") private int uId;

    @Column("followers_count")
    @SerializedName("followers_count")
    private int followersCount;

    @Column("following_count")
    @SerializedName("following_count")
    private int followingCount;

    @Column("unread_notifications_count")
    @SerializedName("unread_notifications_count")
    private int unreadNotificationsCount;

    @Column("unread_messages_count")
    @SerializedName("unread_messages_count")
    private int unreadMessagesCount;

    /**
     * Not a column: prepareModel writes it separately and afterFind rebuilds it.
     */
    private User user;


    public Account() {
    }

    /**
     * Sets only uId, the primary key, so the instance can serve as a lookup key.
     */
    public Account(int uid) {
        setuId(uid);
    }

    public int get_id() {
        return _id;
    }

    public void set_id(int _id) {
        this._id = _id;
    }

    public int getuId() {
        return uId;
    }

    public void setuId(int uId) {
        this.uId = uId;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public int getFollowingCount() {
        return followingCount;
    }

    public void setFollowingCount(int followingCount) {
        this.followingCount = followingCount;
    }

    public int getFollowersCount() {
        return followersCount;
    }

    public void setFollowersCount(int followersCount) {
        this.followersCount = followersCount;
    }

    public int getUnreadNotificationsCount() {
        return unreadNotificationsCount;
    }

    public void setUnreadNotificationsCount(int unreadNotificationsCount) {
        this.unreadNotificationsCount = unreadNotificationsCount;
    }

    public int getUnreadMessagesCount() {
        return unreadMessagesCount;
    }

    public void setUnreadMessagesCount(int unreadMessagesCount) {
        this.unreadMessagesCount = unreadMessagesCount;
    }

    @Override
    protected void beforeSave() {
        // The parent hook runs first, then the linked user is written so its id is known before
        // this row is stored.
        super.beforeSave();
        prepareModel();
    }

    @Override
    protected void prepareModel() {
        // With no user attached, uId keeps whatever value was set directly.
        if(this.user!=null) {
            this.user.save();
            this.uId = this.user.getId();
        }
    }

    @Override
    public boolean isValid() {
        boolean valid = super.isValid();
        // The id is copied only when the parent check passes, so an invalid account leaves uId
        // unchanged.
        if(valid && this.user!=null) {
            this.uId = this.user.getId();
        }
        return valid;
    }

    @Override
    protected void afterFind() {
        super.afterFind();

        // A throwaway User carrying only the id serves as the lookup key; if no row matches,
        // findById returns null and user becomes null.
        User user = new User();
        user.setId(this.uId);
        this.user = User.findById(User.class, user);
    }
}
