/*
 * Shows two tabbed lists of users, the accounts followed by the user whose id and token are kept
 * in shared preferences and the accounts following that user, each in a pull-to-refresh list with
 * a search bar as its header. onCreateView builds the view once and calls switchView, which shows
 * one tab and fetches that tab's list the first time it is shown. FollowersCallback sorts each
 * response and passes it to refreshAdapter, which creates or refreshes that tab's adapter. The
 * callback also stores the sorted set so the search watchers can filter it. Tapping a row opens
 * either a new conversation or a user profile, depending on the "state" argument.
 */
package com.android.yesicity.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.yesicity.R;
import com.android.yesicity.adapter.FollowAndFanAdapter;
import com.android.yesicity.api.BaseCallback;
import com.android.yesicity.api.RestError;
import com.android.yesicity.api.YCQuery;
import com.android.yesicity.controller.UserController;
import com.android.yesicity.global.YesicityApplication;
import com.android.yesicity.interfaces.ITalkToActivity;
import com.android.yesicity.model.Conversation;
import com.android.yesicity.model.Message;
import com.android.yesicity.model.User;
import com.android.yesicity.model.UserPage;
import com.android.yesicity.util.SortedList;
import com.android.yesicity.widget.MyClearEditText;
import com.android.yesicity.widget.PullDownView;

import java.lang.ref.WeakReference;
import java.util.List;

public class FollowersAndFansFragment extends BaseFragment implements View.OnClickListener {
    /**
     * The two tab flags are used as the "type" argument, as the switchView choice and as the
     * FollowersCallback mode; any value other than FLAG_FOLLOWERS is treated as the fans tab by
     * switchView and the callback.
     */
    public static final int FLAG_FOLLOWERS = 0;
    public static final int FLAG_FANS = 1;

    /**
     * Cached root view; it is reused on later onCreateView calls so lists, adapters and flags
     * survive view recreation.
     */
    private View view;

    private ImageView navBackImageView;
    //关注

    private PullDownView followersPDV;
    private ListView followersListView;
    //粉丝

    private PullDownView fansPDV;
    private ListView fansListView;

    /**
     * These flags make each tab fetch automatically only the first time switchView shows it; later
     * reloads come only from pull-to-refresh.
     */
    private boolean first_follow = true;
    private boolean first_fan = true;

    private MyClearEditText searchEditFollow;
    private RelativeLayout searchLayoutFollow;
    private MyClearEditText searchEditFan;
    private RelativeLayout searchLayoutFan;
    /**
     * Full sorted result of the last successful load, used as the source for search filtering; it
     * stays null until the first success, which is why the search field starts disabled.
     */
    private UserController.SortedUsers followSortedUsers;

    private UserController.SortedUsers fanSortedUsers;

    private View followerTab;
    private View followerSelectedLine;
    private View fanTab;
    private View fanSelectedLine;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Arguments are read here: "type" picks the initial tab (default FLAG_FOLLOWERS) and
        // "state" sets isSelected, which shows the back button and makes a row tap open a chat
        // instead of a profile.
        Bundle bundle = getArguments();
        if (bundle != null) {
            type = bundle.getInt("type", 0);
            isSelected = bundle.getBoolean("state",false);
        }
        super.onCreate(savedInstanceState);
    }

    private FollowAndFanAdapter followersUserAdapter;
    private FollowAndFanAdapter fansUserAdapter;

    private int type = FLAG_FOLLOWERS;
    /**
     * Every request asks only for page 1 with this size, so one call is meant to load the whole
     * list.
     */
    private int pageSize = 1000;
    /**
     * Created in onCreateView before switchView runs, because switchView and the refresh handlers
     * pass them to the request.
     */
    private FollowersCallback followersCallback1;
    private FollowersCallback fansCallback1;
    private boolean isSelected=false;

    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container, Bundle savedInstanceState) {
        // Inflate and wire everything only once; the else branch reuses the existing view.
        if (view == null) {
            view = inflater.inflate(R.layout.followers_fans, container, false);
            navBackImageView = (ImageView) view.findViewById(R.id.nav_back);
            //刷新列表（关注）

            followersPDV = (PullDownView) view.findViewById(R.id.followers_pd_list);
            // Pull-down reloads page 1 of the following list and reports to the followers
            // callback, which ends the refresh animation on success or failure.
            followersPDV.setUpdateHandle(new PullDownView.UpdateHandle() {
                @Override
                public void onUpdate() {
                    YCQuery
                        .getInstance()
                        .getUserService()
                        .getMyFollowingAsync(
                            sharedPreferences.getString(
                                "access_token", ""),
                            sharedPreferences.getInt("user_id",
                                0), 1, pageSize, followersCallback1);
                }
            });
            // Sets the initial "last updated" label to the current time, formatted by the
            // application's shared formatter.
            followersPDV.setUpdateDate(YesicityApplication.getFormatter().format(System.currentTimeMillis()));
            //刷新列表（粉丝）

            fansPDV = (PullDownView) view.findViewById(R.id.fans_pd_list);
            fansPDV.setUpdateHandle(new PullDownView.UpdateHandle() {
                @Override
                public void onUpdate() {
                    YCQuery
                        .getInstance()
                        .getUserService()
                        .getMyFollowersAsync(
                            sharedPreferences.getString(
                                "access_token", ""),
                            sharedPreferences.getInt("user_id",
                                0), 1, pageSize, fansCallback1);
                }
            });
            fansPDV.setUpdateDate(YesicityApplication.getFormatter().format(System.currentTimeMillis()));
            followersListView = (ListView) view
                .findViewById(R.id.followers_list);
            followersListView.setDivider(null);
            fansListView = (ListView) view.findViewById(R.id.fans_list);
            fansListView.setDivider(null);
            // Each list gets its own inflated search bar, because one view cannot be the header of
            // two lists. With the header at position 0, every user row sits one position lower,
            // which the click handlers and setSelection(1) account for.
            searchLayoutFollow = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(R.layout.search_bar_edit, null);
            searchLayoutFan = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(R.layout.search_bar_edit, null);
            followersListView.addHeaderView(searchLayoutFollow);
            fansListView.addHeaderView(searchLayoutFan);


            followerSelectedLine = view.findViewById(R.id.follow_select_line);
            followerTab = view.findViewById(R.id.follow_tab);
            followerTab.setOnClickListener(this);
            fanTab = view.findViewById(R.id.fan_tab);
            fanSelectedLine = view.findViewById(R.id.fan_select_line);
            fanTab.setOnClickListener(this);

            // Each callback is bound to one tab through its flag and holds the fragment only
            // weakly.
            followersCallback1 = new FollowersCallback(this, FollowersAndFansFragment.FLAG_FOLLOWERS);
            fansCallback1 = new FollowersCallback(this, FollowersAndFansFragment.FLAG_FANS);

            if(isSelected) {
                navBackImageView.setVisibility(View.VISIBLE);
                navBackImageView.setOnClickListener(this);
            }

            // Must run after the callbacks exist, since it may start the first request with them.
            switchView(type);

            searchEditFollow = (MyClearEditText) searchLayoutFollow.findViewById(R.id.search_edit);
            // Kept disabled until the first successful load sets followSortedUsers, which the
            // watcher below reads.
            searchEditFollow.setEnabled(false);
            searchEditFollow.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before,
                                          int count) {

                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count,
                                              int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // An empty filter restores the full stored list. Otherwise,
                    // UserController.search narrows the stored users and the matches are sorted
                    // again before display, so the original full set is never modified here.
                    String filter = s.toString();
                    if (TextUtils.isEmpty(filter)) {
                        refreshAdapter(FLAG_FOLLOWERS, followSortedUsers);
                    } else {
                        UserController.SortedUsers sortedUsers = UserController.getInstance().getSortedUsers(
                            UserController.search(followSortedUsers.getUsers(), filter)
                        );
                        refreshAdapter(FLAG_FOLLOWERS, sortedUsers);

                    }
                }
            });

            searchEditFan = (MyClearEditText) searchLayoutFan.findViewById(R.id.search_edit);
            searchEditFan.setEnabled(false);
            searchEditFan.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before,
                                          int count) {

                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count,
                                              int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // The same filtering as the followers search, applied to the stored fans list.
                    String filter = s.toString();
                    if (TextUtils.isEmpty(filter)) {
                        refreshAdapter(FLAG_FANS, fanSortedUsers);
                    } else {
                        UserController.SortedUsers sortedUsers = UserController.getInstance().getSortedUsers(
                            UserController.search(fanSortedUsers.getUsers(), filter)
                        );
                        refreshAdapter(FLAG_FANS, sortedUsers);
                    }
                }
            });

        } else {
            // A view can have only one parent, so the cached view is detached from its previous
            // container before being returned again.
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeView(view);
            }
        }
        return view;
    }

    /**
     * Static and holding a WeakReference, so a pending request does not keep a destroyed fragment
     * alive.
     */
    static class FollowersCallback extends BaseCallback<UserPage> {
        private final WeakReference<FollowersAndFansFragment> mFragment;
        private int type = 0;

        public FollowersCallback(FollowersAndFansFragment fragment, int type) {
            mFragment = new WeakReference<FollowersAndFansFragment>(fragment);
            this.type = type;
        }

        @Override
        public void success(UserPage response) {
            FollowersAndFansFragment fragment = mFragment.get();
            // Drops the response if the fragment was collected or is no longer attached, since the
            // adapter needs an Activity.
            if (fragment == null || fragment.getActivity() == null) {
                return;
            }
            // Picks the list matching this callback's tab from the same UserPage type.
            List<User> unSortedUsers;
            if (type == FollowersAndFansFragment.FLAG_FOLLOWERS) {
                unSortedUsers = response.getFollowingUsers();
            } else {
                unSortedUsers = response.getFollowers();
            }
            UserController.SortedUsers sortedUsers = UserController
                    .getInstance()
                    .getSortedUsers(unSortedUsers);

            // The order matters: the list is shown first, then the stored set is replaced before
            // setText(""), so the text watcher fired by clearing the field refreshes from the new
            // data and not from the old or null set.
            fragment.refreshAdapter(type, sortedUsers);
            if (type == FollowersAndFansFragment.FLAG_FOLLOWERS) {
                fragment.followSortedUsers = sortedUsers;
                fragment.searchEditFollow.setEnabled(true);
                fragment.searchEditFollow.setText("");
                fragment.closeRefreshUpdate(fragment.followersPDV);
            } else {
                fragment.fanSortedUsers = sortedUsers;
                fragment.searchEditFan.setEnabled(true);
                fragment.searchEditFan.setText("");
                fragment.closeRefreshUpdate(fragment.fansPDV);
            }
        }

        @Override
        public void failure(RestError error) {
            // Unlike success, this still ends the refresh animation when the fragment is detached,
            // and shows the toast only if an Activity is present.
            FollowersAndFansFragment fragment = mFragment.get();
            if (fragment == null) {
                return;
            }
            if (type == FollowersAndFansFragment.FLAG_FOLLOWERS) {
                fragment.closeRefreshUpdate(fragment.followersPDV);
            } else {
                fragment.closeRefreshUpdate(fragment.fansPDV);
            }
            if (fragment.getActivity() != null) {
                Toast.makeText(fragment.getActivity(), error.getErrorDescription(),
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * The first call for a tab creates the adapter and attaches the row-click handler. Later calls
     * only hand the new sorted set to the existing adapter, so the listener is installed once per
     * list.
     */
    private void refreshAdapter(final int type, final UserController.SortedUsers sortedUsers) {
        if (type == FLAG_FOLLOWERS) {
            if (followersUserAdapter == null) {
                followersUserAdapter = new FollowAndFanAdapter(getActivity(), sortedUsers);
                followersListView.setAdapter(followersUserAdapter);
                followersListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position,
                                            long id) {
                        // List positions include the search header, so the header count is
                        // subtracted first: for example, a tap at position 3 with one header reads
                        // adapter item 2.
                        User user = followersUserAdapter.getItem(position - followersListView.getHeaderViewsCount());
                        // save() is called on the tapped user before navigating away.
                        user.save();
                        // When isSelected is set, the tap opens a conversation with the tapped
                        // user that starts with an empty message list. Otherwise, a profile is
                        // opened by user id.
                        if(isSelected) {
                            Conversation conversation = new Conversation(user,
                                new SortedList<Message>());
                            MsgViewFragment msgViewFragment = new MsgViewFragment();
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("conversation", conversation);
                            msgViewFragment.setArguments(bundle);
                            ((ITalkToActivity)getActivity()).directToFragment(FollowersAndFansFragment.this, msgViewFragment);
                        } else {
                            UserInfoFragment userInfoFragment = new UserInfoFragment();
                            Bundle bundle = new Bundle();
                            bundle.putInt("user_id", user.getId());
                            userInfoFragment.setArguments(bundle);
                            ((ITalkToActivity)getActivity()).directToFragment(FollowersAndFansFragment.this, userInfoFragment);
                        }
                    }
                });
            } else {
                followersUserAdapter.refresh(sortedUsers);
            }
            // Scrolls to the first user row at position 1, so the search header at position 0
            // starts scrolled out of view after each refresh.
            followersListView.setSelection(1);
        } else if (type == FLAG_FANS) {
            if (fansUserAdapter == null) {
                fansUserAdapter = new FollowAndFanAdapter(getActivity(), sortedUsers);
                fansListView.setAdapter(fansUserAdapter);
                fansListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position,
                                            long id) {
                        // Same header offset and navigation rules as the followers list.
                        User user = fansUserAdapter.getItem(position - fansListView.getHeaderViewsCount());
                        user.save();
                        if(isSelected) {
                            Conversation conversation = new Conversation(user,
                                new SortedList<Message>());
                            MsgViewFragment msgViewFragment = new MsgViewFragment();
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("conversation", conversation);
                            msgViewFragment.setArguments(bundle);
                            ((ITalkToActivity)getActivity()).directToFragment(FollowersAndFansFragment.this, msgViewFragment);
                        } else {
                            UserInfoFragment userInfoFragment = new UserInfoFragment();
                            Bundle bundle = new Bundle();
                            bundle.putInt("user_id", user.getId());
                            userInfoFragment.setArguments(bundle);
                            ((ITalkToActivity)getActivity()).directToFragment(FollowersAndFansFragment.this, userInfoFragment);
                        }
                    }
                });
            } else {
                fansUserAdapter.refresh(sortedUsers);
            }

            // Same header-skipping scroll as the followers list.
            fansListView.setSelection(1);
        }
    }

    @Override
    public void onClick(View v) {
        // Routes the back arrow, which is only given this listener when isSelected is set, and the
        // two tab headers.
        switch (v.getId()) {
            case R.id.nav_back:
                ((ITalkToActivity) getActivity()).onNavBackClick();
                break;
            case R.id.follow_tab:
                switchView(FLAG_FOLLOWERS);
                break;
            case R.id.fan_tab:
                switchView(FLAG_FANS);
                break;
        }
    }

    /**
     * Shows one tab's list, moves the selected underline to that tab and hides the other. The
     * first call per tab also starts its load; switching back later does not reload.
     */
    public void switchView(int flag) {
        if (flag == FLAG_FOLLOWERS) {
            followersPDV.setVisibility(View.VISIBLE);
            followerSelectedLine.setBackgroundResource(R.drawable.bg_tabbar_selected);
            fansPDV.setVisibility(View.GONE);
            fanSelectedLine.setBackgroundResource(R.drawable.bg_tabbar);
            if (first_follow) {
                YCQuery
                    .getInstance()
                    .getUserService()
                    .getMyFollowingAsync(
                        sharedPreferences.getString(
                            "access_token", ""),
                        sharedPreferences.getInt("user_id",
                            0), 1, pageSize, followersCallback1);
                // Cleared right after the request starts, not on success, so a failed first load
                // is retried only through pull-to-refresh.
                first_follow = false;
            }
        } else {
            followersPDV.setVisibility(View.GONE);
            followerSelectedLine.setBackgroundResource(R.drawable.bg_tabbar);
            fansPDV.setVisibility(View.VISIBLE);
            fanSelectedLine.setBackgroundResource(R.drawable.bg_tabbar_selected);
            if (first_fan) {
                YCQuery
                    .getInstance()
                    .getUserService()
                    .getMyFollowersAsync(
                        sharedPreferences.getString(
                            "access_token", ""),
                        sharedPreferences.getInt("user_id",
                            0), 1, pageSize, fansCallback1);
                first_fan = false;
            }
        }

    }

    /**
     * Stops the pull-down animation and stamps the list with the current time as its last update.
     */
    public void closeRefreshUpdate(PullDownView pullDownView) {
        pullDownView.endUpdate(YesicityApplication.getFormatter().format(System.currentTimeMillis()));
    }

}
