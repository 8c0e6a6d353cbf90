/*
 * Shows the signed-in user's activity feed as a paged list that is reloaded by pulling down and
 * extended by tapping a footer view. onCreateView builds the screen once and starts the first
 * request, and loadTimeline asks the user service for the current page using the stored access
 * token and user id. The callback appends or replaces adapter items, sets the footer's tag state,
 * and ends the pull-down indicator. The shared page counter and the footer tag together decide
 * which page is requested next and whether a footer tap does anything.
 */
package com.android.yesicity.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.android.yesicity.R;
import com.android.yesicity.adapter.TimelineAdapter;
import com.android.yesicity.api.PageCallback;
import com.android.yesicity.api.RestError;
import com.android.yesicity.api.YCQuery;
import com.android.yesicity.global.Constant;
import com.android.yesicity.global.Utils;
import com.android.yesicity.global.YesicityApplication;
import com.android.yesicity.interfaces.ITalkToActivity;
import com.android.yesicity.model.Page;
import com.android.yesicity.model.Timeline;
import com.android.yesicity.model.Topic;
import com.android.yesicity.model.YCEvent;
import com.android.yesicity.model.YCOrder;
import com.android.yesicity.widget.PullDownView;

import java.lang.ref.WeakReference;

public class TimelineFragment extends BaseFragment {

    /**
     * The root view is cached across onCreateView calls, so the list, the adapter and the pages
     * already loaded survive when the fragment is shown again.
     */
    private View view;
    private ImageView editImageView;

    private View refreshTextView;
    
    private PullDownView timelinePDV;
    private ListView timelineListView;
    private TimelineAdapter timelineAdapter;
    private View loadMoreView;

    /**
     * Number of feed entries asked for in each request.
     */
    private int pageSize = 15;
    /**
     * The 1-based page last requested. It is reset to 1 on refresh, incremented before a
     * load-more, and decremented again when a load-more fails.
     */
    private int page = 1;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only the first call builds the views, wires the listeners and starts the first load;
        // later calls reuse the cached tree.
        if (view == null) {
            view = inflater.inflate(R.layout.timeline_fragment, container, false);
            
            refreshTextView = view.findViewById(R.id.refresh_text);
            refreshTextView.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    ((ITalkToActivity) getActivity()).openMenu();
                }
            });

            editImageView = (ImageView) view.findViewById(R.id.nav_post);
            editImageView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    DoingFragment doingFragment = new DoingFragment();
                    ((ITalkToActivity)getActivity()).directToFragment(TimelineFragment.this, doingFragment);

                }
            });

            timelinePDV = (PullDownView) view.findViewById(R.id.timeline_pd_list);
            timelinePDV.setUpdateHandle(new PullDownView.UpdateHandle() {
                
                @Override
                public void onUpdate() {
                    // Pulling down restarts from the first page, so the callback is built with
                    // more=false and clears the adapter before adding items.
                    page = 1;
                    loadTimeline();
                    
                }
            });
            // Seeds the pull-down header's last-updated label with the current time.
            timelinePDV.setUpdateDate(YesicityApplication.getFormatter().format(System.currentTimeMillis()));

            timelineListView = (ListView) view.findViewById(R.id.timeline_list);
            timelineListView.setDivider(null);

            // The footer's tag holds a Constant.STATE_* value, which drives both this click
            // handler and the look Utils.setLoadMoreViewState gives it.
            loadMoreView = inflater.inflate(R.layout.load_more, null);
            loadMoreView.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View view) {
                    // Acts only when the last response said more pages exist. Switching to
                    // STATE_LOADING first makes further taps do nothing until a callback sets the
                    // tag again. For example, after page 2 of 4 loads the tag is CANLOADMORE, and
                    // a tap requests page 3.
                    if ((Integer) view.getTag() == Constant.STATE_CANLOADMORE) {
                        loadMoreView.setTag(Constant.STATE_LOADING);
                        Utils.setLoadMoreViewState(loadMoreView);
                        page++;
            
                        loadTimeline();
                    }
                }
            });
            // The footer is added before setAdapter, which older ListView versions require.
            timelineListView.addFooterView(loadMoreView);
            
            timelineAdapter = new TimelineAdapter(getActivity());
            timelineListView.setAdapter(timelineAdapter);

            timelineListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                
                @Override
                public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                    Timeline timeline = timelineAdapter.getItem(position);
                    Bundle bundle = new Bundle();
                    // The event type string selects the destination screen, and each branch stores
                    // the converted model under the key that screen reads. Types not listed here
                    // do nothing when tapped.
                    if (timeline.getEventType().equals("follow")) {
                        // The actor is saved locally before the profile opens, because the profile
                        // screen receives only the id.
                        timeline.getActor().save();

                        UserInfoFragment userInfoFragment = new UserInfoFragment();
                        bundle.putInt("user_id", timeline.getActor().getId());
                        userInfoFragment.setArguments(bundle);
                        ((ITalkToActivity) getActivity()).directToFragment(TimelineFragment.this, userInfoFragment);

                    } else if(timeline.getEventType().equals("doing")) {
                        ReplyDoingFragment replyDoingFragment = new ReplyDoingFragment();
                        bundle.putSerializable("timeline", timeline);
                        replyDoingFragment.setArguments(bundle);
                        ((ITalkToActivity) getActivity()).directToFragment(TimelineFragment.this, replyDoingFragment);
                    } else if (timeline.getEventType().equals("new_review")) {
                        ShopDetailFragment shopDetailFragment = new ShopDetailFragment();
                        bundle.putSerializable("shop", timeline.toShopSearch());
                        shopDetailFragment.setArguments(bundle);
                        ((ITalkToActivity) getActivity()).directToFragment(TimelineFragment.this, shopDetailFragment);
                    } else if (timeline.getEventType().equals("join_event") || timeline.getEventType().equals("watch_event")) {
                        YCEvent event = timeline.toEvent();
                        EventDetailFragment eventDetailFragment = new EventDetailFragment();
                        bundle.putSerializable("event", event);
                        eventDetailFragment.setArguments(bundle);
                        ((ITalkToActivity)getActivity()).directToFragment(TimelineFragment.this, eventDetailFragment);
                    } else if (timeline.getEventType().equals("new_seat_order")) {
                        YCOrder order = timeline.toOrder();
                        OrderDetailFragment orderDetailFragment = new OrderDetailFragment();
                        bundle.putSerializable("ycorder", order);
                        orderDetailFragment.setArguments(bundle);
                        ((ITalkToActivity)getActivity()).directToFragment(TimelineFragment.this, orderDetailFragment);
                    } else if (timeline.getEventType().equals("new_reply")) {
                        // Replies use toSecondaryTopic and new topics use toTopic, but both open
                        // the same topic detail screen under the key "topic".
                        Topic topic = timeline.toSecondaryTopic();
                        GroupTopicDetailFragment topicDetailFragment = new GroupTopicDetailFragment();
                        bundle.putSerializable("topic", topic);
                        topicDetailFragment.setArguments(bundle);
                        ((ITalkToActivity)getActivity()).directToFragment(TimelineFragment.this, topicDetailFragment);
                    } else if (timeline.getEventType().equals("new_topic")) {
                        Topic topic = timeline.toTopic();
                        GroupTopicDetailFragment topicDetailFragment = new GroupTopicDetailFragment();
                        bundle.putSerializable("topic", topic);
                        topicDetailFragment.setArguments(bundle);
                        ((ITalkToActivity)getActivity()).directToFragment(TimelineFragment.this, topicDetailFragment);
                    }
                }
            });

            view.findViewById(R.id.to_user).setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View clickedView) {
                    ((ITalkToActivity)getActivity()).onRightNavBackClick();
                }
            });

            view.findViewById(R.id.refresh_text).setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View clickedView) {
                    ((ITalkToActivity)getActivity()).openMenu();
                }
            });

            // The footer starts in the loading state, so taps are ignored until the first page
            // arrives.
            loadMoreView.setTag(Constant.STATE_LOADING);
            Utils.setLoadMoreViewState(loadMoreView);
            
            loadTimeline();

        } else {
            // On reuse, the cached view is detached from its old parent, since a view can have
            // only one parent and adding it to the new container would throw.
            ViewGroup parent = (ViewGroup) view.getParent();
            if(parent != null) {
                parent.removeView(view);
            }

        }
        return view;
    }

    /**
     * Reloads from page 1 like a pull-down, but can be called from outside.
     */
    public void refresh() {
        page = 1;
        loadTimeline();
    }

    public void loadTimeline() {
        // A missing token or user id falls back to "" or 0. The more flag is page != 1: page 1
        // replaces the list and any later page appends to it.
        YCQuery.getInstance().getUserService().getMyTimelineAsync(
                sharedPreferences.getString("access_token", ""), sharedPreferences.getInt("user_id", 0),
                page, pageSize, new GetMyTimelineCallback(this, (page != 1)));
    }

    /**
     * Ends the pull-down indicator and stamps the current time. Both success and failure call it,
     * even when no pull-down is in progress.
     */
    public void closeRefreshUpdate() {
        timelinePDV.endUpdate(YesicityApplication.getFormatter().format(System.currentTimeMillis()));
    }

    /**
     * The callback is a static class holding only a weak reference, so a pending request does not
     * keep a destroyed fragment alive. If the fragment has been collected, the result is dropped.
     */
    static class GetMyTimelineCallback extends PageCallback<Timeline> {
        
        private final WeakReference<TimelineFragment> mFragment;
        private boolean more = false;

        public GetMyTimelineCallback(TimelineFragment fragment, boolean more) {
            super(Timeline.class);
            mFragment = new WeakReference<TimelineFragment>(fragment);
            this.more = more;
        }

        @Override
        public void success(Page<Timeline> page) {
            TimelineFragment fragment = mFragment.get();
            if (fragment == null) {
                return;
            }
            if (!more && fragment.timelineAdapter != null) {
                fragment.timelineAdapter.clear();
            }

            fragment.timelineAdapter.addAll(page.getModelList());
            fragment.timelineAdapter.notifyDataSetChanged();

            // When the page number reaches the total, the footer switches to NOMORE. For example,
            // page 3 of 3 gives NOMORE, and so does page 1 with 0 total pages.
            if (page.getTotalPages() <= page.getPage()) {
                fragment.loadMoreView.setTag(Constant.STATE_NOMORE);
                Utils.setLoadMoreViewState(fragment.loadMoreView);
            } else {
                fragment.loadMoreView.setTag(Constant.STATE_CANLOADMORE);
                Utils.setLoadMoreViewState(fragment.loadMoreView);
            }

            fragment.closeRefreshUpdate();
        }
        
        @Override
        public void failure(RestError error) {
            TimelineFragment fragment = mFragment.get();
            if (fragment == null) {
                return;
            }
            fragment.closeRefreshUpdate();

            // After a failed load-more, the footer is re-enabled and the page is rolled back, so
            // the next tap retries the same page (page 3 fails, page becomes 2, and the tap asks
            // for 3 again). A failed first page sets NOMORE instead, so the footer stays inert
            // until a refresh succeeds.
            if (more) {
                fragment.loadMoreView.setTag(Constant.STATE_CANLOADMORE);
                Utils.setLoadMoreViewState(fragment.loadMoreView);
            
                fragment.page--;
            } else {
                fragment.loadMoreView.setTag(Constant.STATE_NOMORE);
                Utils.setLoadMoreViewState(fragment.loadMoreView);
            }

            // A Toast needs a context, so it is skipped once the fragment is detached.
            if (fragment.getActivity() == null) {
                return;
            }
            Toast.makeText(fragment.getActivity(), error.getErrorDescription(), Toast.LENGTH_SHORT).show();
        }
    }
}
