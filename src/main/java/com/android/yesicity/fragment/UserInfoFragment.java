/*
 * Shows a user's profile header above a paginated activity timeline, either for the signed-in user
 * (when there is no nonzero "user_id" argument) or for another user. onCreate looks the user up in
 * local storage, onCreateView builds the list once and reuses it, and onViewCreated starts the
 * follow check, the profile fetch and the first timeline page. Network results come back through
 * static callback classes that hold the fragment weakly and write into its fields: user,
 * isFollowed, page and the load-more footer tag. Pull-to-refresh, the footer click and the failure
 * path all share the page field, and the failure path rolls it back.
 */
package com.android.yesicity.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.yesicity.R;
import com.android.yesicity.adapter.TimelineAdapter;
import com.android.yesicity.api.BaseCallback;
import com.android.yesicity.api.PageCallback;
import com.android.yesicity.api.RestError;
import com.android.yesicity.api.YCQuery;
import com.android.yesicity.controller.UserController;
import com.android.yesicity.global.Constant;
import com.android.yesicity.global.Utils;
import com.android.yesicity.global.YesicityApplication;
import com.android.yesicity.interfaces.BoolFollowHandler;
import com.android.yesicity.interfaces.ITalkToActivity;
import com.android.yesicity.model.Account;
import com.android.yesicity.model.Conversation;
import com.android.yesicity.model.Message;
import com.android.yesicity.model.Mongo;
import com.android.yesicity.model.Page;
import com.android.yesicity.model.Timeline;
import com.android.yesicity.model.Topic;
import com.android.yesicity.model.User;
import com.android.yesicity.model.YCEvent;
import com.android.yesicity.model.YCOrder;
import com.android.yesicity.util.SortedList;
import com.android.yesicity.widget.PullDownView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.lang.ref.WeakReference;
import java.util.List;

import retrofit.client.Response;

public class UserInfoFragment extends BaseFragment implements View.OnClickListener {
	
	/**
	 * 0 means the signed-in user's own profile, and any other value is the profile being viewed;
	 * avatar editing, the edit/back buttons, the follow and message row, and the choice of API
	 * call all branch on this.
	 */
	private int userId = 0;
	private User user;
	private View view;
	private Activity mActivity;
	private View editInfoImg;
	private View headerView;
	private ImageView navBackImg;
	
	private ImageView avatarImageView;
	private TextView nickNameTextView;
	private TextView sexTextView;
	private TextView registerDateTextView;
	private LinearLayout followAndMsgLayout;
	private Button followBtn;
	private Button msgBtn;
	private DisplayImageOptions avatarOptions;
	/**
	 * Set from the follow check or flipped after a successful follow or unfollow; it decides both
	 * the button label and which request the next tap sends.
	 */
	private boolean isFollowed = false;
	
	private PullDownView timelinePDV;
	private ListView timelineList;
	private TimelineAdapter timelineAdapter;
	private int pageSize = 15;
	/**
	 * 1-based; it is raised before a load-more request and lowered again if that request fails, so
	 * it names the last page requested that has not failed.
	 */
	private int page = 1;
	private View loadMoreView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without arguments userId stays 0, and the fragment shows the signed-in user.
		if (getArguments() != null) {
			userId = getArguments().getInt("user_id", 0);
			
		}
		// Only an id is known here, so the cached user is looked up by id; refreshView checks user
		// for null before drawing.
		if (userId == 0) {
			user = Mongo.findById(User.class, new User(sharedPreferences.getInt("user_id", 0)));
		} else {
			user = Mongo.findById(User.class, new User(userId));
		}
	}
	
    public View onCreateView(LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState) {
    	// The view is inflated and wired only once and kept in the field. On later calls it is
    	// detached from its old parent before being returned, because a view that already has a
    	// parent cannot be added to another.
    	if (view == null) {
    		view = inflater.inflate(R.layout.user_info_new, container, false);
    		mActivity = getActivity();
    		editInfoImg = view.findViewById(R.id.edit_user_img);
    		editInfoImg.setOnClickListener(this);
    		
    		navBackImg = (ImageView) view.findViewById(R.id.nav_back);
    		navBackImg.setOnClickListener(this);
    		
    		// Inflated without a parent because it becomes a ListView header row, not a child of
    		// the container.
    		headerView = inflater.inflate(R.layout.user_info_header_new, null);
    		initHeaderView(headerView);
    		
    		timelinePDV = (PullDownView)view.findViewById(R.id.timeline_pd_list);
    		timelinePDV.setUpdateHandle(new PullDownView.UpdateHandle() {
				
				@Override
				public void onUpdate() {
					// Clears the list at once and restarts from page 1; the callback for page 1
					// clears again before adding.
					timelineAdapter.clearNow();
					page = 1;
					refreshTimeline();
				}
			});
    		timelinePDV.setUpdateDate(YesicityApplication.getFormatter().format(System.currentTimeMillis()));
    		
    		timelineList = (ListView)view.findViewById(R.id.timeline_list);
    		timelineList.setDivider(null);
    		// Header and footer are added before setAdapter, which older ListView versions
    		// require. The header is not selectable, so tapping it raises no item click.
    		timelineList.addHeaderView(headerView, null, false);
    		
    		loadMoreView = inflater.inflate(R.layout.load_more, null);
    		loadMoreView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Reacts only in the can-load-more state, and switches to loading before the
					// request, so taps while a page is in flight are ignored.
					if (((Integer) v.getTag()) == Constant.STATE_CANLOADMORE) {
						loadMoreView.setTag(Constant.STATE_LOADING);
						Utils.setLoadMoreViewState(loadMoreView);
			        	page ++;
			        	refreshTimeline();
			        }
				}
			});
    		timelineList.addFooterView(loadMoreView);
    		timelineAdapter = new TimelineAdapter(getActivity());
    		timelineList.setAdapter(timelineAdapter);
    		timelineList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Positions count the header row, so subtracting it gives the adapter index;
					// with one header, position 1 is item 0.
					Timeline timeline = timelineAdapter.getItem(position - timelineList.getHeaderViewsCount());
					Bundle bundle = new Bundle();
					// The event type picks the detail screen; a type not listed here does nothing
					// on tap.
					if (timeline.getEventType().equals("follow")) {
						// The actor is saved locally first because the new profile fragment's
						// onCreate loads its user by id from local storage.
						timeline.getActor().save();
						UserInfoFragment userInfoFragment = new UserInfoFragment();
						bundle.putInt("user_id", timeline.getActor().getId());
						userInfoFragment.setArguments(bundle);
						((ITalkToActivity)getActivity()).directToFragment(UserInfoFragment.this, userInfoFragment); 
					} else if (timeline.getEventType().equals("doing")) {
						ReplyDoingFragment replyDoingFragment = new ReplyDoingFragment();
						bundle.putSerializable("timeline", timeline);
						replyDoingFragment.setArguments(bundle);
						((ITalkToActivity)getActivity()).directToFragment(UserInfoFragment.this, replyDoingFragment); 
					} else if (timeline.getEventType().equals("new_review")) {
						ShopDetailFragment shopDetailFragment = new ShopDetailFragment();
						bundle.putSerializable("shop", timeline.toShopSearch());
						shopDetailFragment.setArguments(bundle);
						((ITalkToActivity)getActivity()).directToFragment(UserInfoFragment.this, shopDetailFragment); 
					} else if (timeline.getEventType().equals("join_event") || timeline.getEventType().equals("watch_event")) {
						YCEvent ycEvent = timeline.toEvent();
						EventDetailFragment eventDetailFragment = new EventDetailFragment();
						bundle.putSerializable("event", ycEvent);
						eventDetailFragment.setArguments(bundle);
						((ITalkToActivity)getActivity()).directToFragment(UserInfoFragment.this, eventDetailFragment); 
					} else if (timeline.getEventType().equals("new_seat_order")) {
						YCOrder ycOrder = timeline.toOrder();
						OrderDetailFragment orderDetailFragment = new OrderDetailFragment();
						bundle.putSerializable("ycorder", ycOrder);
						orderDetailFragment.setArguments(bundle);
						((ITalkToActivity)getActivity()).directToFragment(UserInfoFragment.this, orderDetailFragment); 
					} else if (timeline.getEventType().equals("new_reply")) {
						// A reply opens its parent topic via toSecondaryTopic, while a new topic
						// uses toTopic; both open the same detail screen.
						Topic topic = timeline.toSecondaryTopic();
						GroupTopicDetailFragment topicDetailFragment = new GroupTopicDetailFragment();
						bundle.putSerializable("topic", topic);
						topicDetailFragment.setArguments(bundle);
						((ITalkToActivity)getActivity()).directToFragment(UserInfoFragment.this, topicDetailFragment); 
					} else if (timeline.getEventType().equals("new_topic")) {
						Topic topic = timeline.toTopic();
						GroupTopicDetailFragment topicDetailFragment = new GroupTopicDetailFragment();
						bundle.putSerializable("topic", topic);
						topicDetailFragment.setArguments(bundle);
						((ITalkToActivity)getActivity()).directToFragment(UserInfoFragment.this, topicDetailFragment); 
					}
				}
			});
    		// The footer starts in the loading state because onViewCreated requests the first page
    		// right away.
    		loadMoreView.setTag(Constant.STATE_LOADING);
			Utils.setLoadMoreViewState(loadMoreView);
    	} else {
    		ViewGroup vg = (ViewGroup) view.getParent();
            if (vg != null) {
            	vg.removeView(view);
            }
    	}
    	return view;
    }
    
    /**
     * Only finds and wires the header widgets; their content is filled later by refreshView.
     */
    private void initHeaderView(View headerView) {
    	avatarImageView = (ImageView)headerView.findViewById(R.id.avatar);
    	avatarImageView.setOnClickListener(this);
    	nickNameTextView = (TextView)headerView.findViewById(R.id.nickname_text);
    	sexTextView = (TextView)headerView.findViewById(R.id.sex_text);
    	registerDateTextView = (TextView)headerView.findViewById(R.id.register_date_text);
    	
    	followAndMsgLayout = (LinearLayout)headerView.findViewById(R.id.follow_msg_layout);
    	followBtn = (Button)headerView.findViewById(R.id.follow_btn);
    	followBtn.setOnClickListener(this);
    	msgBtn = (Button)headerView.findViewById(R.id.msg_btn);
    	msgBtn.setOnClickListener(this);
    }
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.nav_back:
			((ITalkToActivity)getActivity()).onNavBackClick();
			break;
		case R.id.avatar:
			// Avatar editing is offered only on the user's own profile; tapping another user's
			// avatar does nothing.
			if (userId == 0) {
				UserAvatarEditFragment avatarEditFragment = new UserAvatarEditFragment();
				avatarEditFragment.setArguments(new Bundle());
				((ITalkToActivity)getActivity()).directToFragment(UserInfoFragment.this, avatarEditFragment); 
			}
			break;
		case R.id.follow_btn:
			// The button is disabled while a request is pending and re-enabled in both callback
			// branches, so only one follow or unfollow is in flight. isFollowed decides which of
			// the two is sent.
			if (followBtn.isEnabled()) {
				followBtn.setEnabled(false);
				if (isFollowed) {
					YCQuery.getInstance().getUserService().unfollowUserAsync(userId, sharedPreferences.getString("access_token", ""), 
							sharedPreferences.getInt("user_id", 0), new FollowCallback(UserInfoFragment.this));
				} else {
					YCQuery.getInstance().getUserService().followUserAsync(userId, sharedPreferences.getString("access_token", ""), 
							sharedPreferences.getInt("user_id", 0), new FollowCallback(UserInfoFragment.this));
				}
			}
			break;
		case R.id.msg_btn:
			// Opens a conversation with the viewed user that starts with an empty message list.
			Conversation conversation = new Conversation(user, new SortedList<Message>());
			MsgViewFragment msgViewFragment = new MsgViewFragment();
			Bundle bundle = new Bundle();
			bundle.putSerializable("conversation", conversation);
			msgViewFragment.setArguments(bundle);
			((ITalkToActivity)getActivity()).directToFragment(UserInfoFragment.this, msgViewFragment);
			break;
		case R.id.edit_user_img:
			UserInfoEditFragment userInfoEditFragment = new UserInfoEditFragment();
			((ITalkToActivity)getActivity()).directToFragment(UserInfoFragment.this, userInfoEditFragment); 
			break;
		}
	}
	
	/**
	 * On success it flips isFollowed rather than reading a state from the response, so it relies
	 * on isFollowed matching the request that was sent.
	 */
	static class FollowCallback extends BaseCallback<Response> {

		/**
		 * Held weakly so that a pending request does not keep a closed fragment alive; once it is
		 * collected, the result is dropped.
		 */
		private final WeakReference<UserInfoFragment> mFragment;
		
		public FollowCallback(UserInfoFragment fragment) {
			mFragment = new WeakReference<UserInfoFragment>(fragment);
		}
		
		@Override
		public void success(Response response) {
			UserInfoFragment fragment = mFragment.get();
			if (fragment == null) {
				return;
			}
			fragment.isFollowed = !fragment.isFollowed;
			fragment.refreshFollowBtn();
			fragment.followBtn.setEnabled(true);
		}

		@Override
		public void failure(RestError error) {
			UserInfoFragment fragment = mFragment.get();
			if (fragment == null) {
				return;
			}
			if (fragment.getActivity() != null) {
				Toast.makeText(fragment.getActivity(), error.getErrorDescription(), Toast.LENGTH_SHORT).show();
			}
			fragment.followBtn.setEnabled(true);
		}
		
	}
	
	/**
	 * On success it reveals the follow button, which onViewCreated made invisible, and sets its
	 * label. On error it shows a toast and leaves the button invisible.
	 */
	static class CheckFollowHandler extends BoolFollowHandler {

		private final WeakReference<UserInfoFragment> mFragment;
		
		public CheckFollowHandler(UserInfoFragment fragment) {
			mFragment = new WeakReference<UserInfoFragment>(fragment);
		}
		
		@Override
		public void callback(boolean boolResult, String error) {
			if (mFragment.get() != null) {
				if (error == null) {
					mFragment.get().followBtn.setVisibility(View.VISIBLE);
					mFragment.get().isFollowed = boolResult;
					mFragment.get().refreshFollowBtn();
				} else if (mFragment.get().getActivity() != null) {
					Toast.makeText(mFragment.get().getActivity(), error, Toast.LENGTH_SHORT).show();
				}
			}
		}

	}
	
	/**
	 * Serves both getMeAsync and getUserInfoAsync, so it handles the own profile and other users
	 * alike.
	 */
	static class GetMeCallback extends BaseCallback<Account> {

		private final WeakReference<UserInfoFragment> mFragment;
		
		public GetMeCallback(UserInfoFragment fragment) {
			mFragment = new WeakReference<UserInfoFragment>(fragment);
		}
		
		@Override
		public void success(Account account) {
			UserInfoFragment fragment = mFragment.get();
			if (fragment == null) {
				return;
			}
			// For the own profile only the User inside the account is stored; for another user the
			// whole Account is stored. Either way the header is then redrawn from the fresh user.
			if (fragment.userId == 0) {
				account.getUser().save();
			} else {
				account.save();
			}
			fragment.user = account.getUser();
			fragment.refreshView();
		}

		@Override
		public void failure(RestError error) {
			UserInfoFragment fragment = mFragment.get();
			if (fragment == null || fragment.getActivity() == null) {
				return;
			}
			Toast.makeText(fragment.getActivity(), error.getErrorDescription(), Toast.LENGTH_SHORT).show();
		}
		
	}
	
	private void refreshView() {
		if (user != null) {
			nickNameTextView.setText(user.getLogin());
			// Sex 0 shows the "sex" and "unknown" strings joined, 1 shows male, and any other
			// value shows female.
			sexTextView.setText(user.getSex() == 0 ? (mActivity.getString(R.string.sex) + mActivity.getString(R.string.unknown)) 
					: (user.getSex() == 1 ? mActivity.getString(R.string.male) : mActivity.getString(R.string.female)));
			avatarOptions = new DisplayImageOptions.Builder()
			.showStubImage(R.drawable.avatar_demo)
			.showImageForEmptyUri(R.drawable.avatar_demo)
			.showImageOnFail(R.drawable.avatar_demo)
			.cacheInMemory(true)
			.cacheOnDisc(true)
			.imageScaleType(ImageScaleType.EXACTLY)
	        .displayer(new RoundedBitmapDisplayer(Utils.dip2px(mActivity, 50.0F))).build();
			ImageLoader.getInstance().displayImage(user.getAvatarUrl(), avatarImageView, avatarOptions);
			// The relative register date is shown only when createdAt has more than 10 characters;
			// otherwise the view keeps the visibility it has in the layout.
			if (user.getCreatedAt() != null && user.getCreatedAt().length() > 10) {
				registerDateTextView.setVisibility(View.VISIBLE);
				registerDateTextView.setText(Utils.getIntervalTime(user.getCreatedAt()));
			}
			// The own profile shows the edit button and hides back and follow/message; another
			// user's profile shows the reverse.
			if (userId == 0) {
				editInfoImg.setVisibility(View.VISIBLE);
				navBackImg.setVisibility(View.GONE);
				followAndMsgLayout.setVisibility(View.GONE);
			} else {
				editInfoImg.setVisibility(View.GONE);
				navBackImg.setVisibility(View.VISIBLE);
				followAndMsgLayout.setVisibility(View.VISIBLE);
			}
		}
	}
	
	private void refreshFollowBtn() {
		if (isFollowed) {
			followBtn.setText(R.string.follow_cancel);
		} else {
			followBtn.setText(R.string.follow);
		}
	}
	
	
	public void refresh() {
		// user info refresh
		if (userId == 0) {
			// The own profile is fetched with the stored token and id. Another user's profile is
			// fetched by userId alone.
			YCQuery.getInstance().getUserService().getMeAsync(sharedPreferences.getString("access_token", ""), 
					sharedPreferences.getInt("user_id", 0), new GetMeCallback(this));
		} else {
			YCQuery.getInstance().getUserService().getUserInfoAsync(userId, new GetMeCallback(this));
		}
	}
	
	public void refreshTimeline() {
		// For the own profile the target id is the stored user id; the token and the signed-in id
		// are sent in both cases. The more flag captures page at call time, so page 1 replaces the
		// list and page 3 appends.
		if (userId == 0) {
			YCQuery.getInstance().getUserService().getUserTimelineAsync(sharedPreferences.getInt("user_id", 0), 
					sharedPreferences.getString("access_token", ""), sharedPreferences.getInt("user_id", 0),
					page, pageSize, new GetMyTimelineCallback(this, page > 1));
		} else {
			YCQuery.getInstance().getUserService().getUserTimelineAsync(userId, 
					sharedPreferences.getString("access_token", ""), sharedPreferences.getInt("user_id", 0),
					page, pageSize, new GetMyTimelineCallback(this, page > 1));
		}
	}
	
	static class GetMyTimelineCallback extends PageCallback<Timeline> {
		
		private final WeakReference<UserInfoFragment> mFragment;
		private boolean more = false;
		
		public GetMyTimelineCallback(UserInfoFragment fragment, boolean more) {
			super(Timeline.class);
			mFragment = new WeakReference<UserInfoFragment>(fragment);
			this.more = more;
		}

		@Override
		public void success(Page<Timeline> timeline) {
			UserInfoFragment fragment = mFragment.get();
			if (fragment == null) {
				return;
			}
			// A first-page result replaces the list, clearing items from the earlier load.
			if (!more) {
				fragment.timelineAdapter.clear();
			}
			// Items are filtered against the profile's owner: the signed-in id for the own
			// profile, otherwise userId.
			int userId = fragment.sharedPreferences.getInt("user_id", 0);
			if (fragment.userId != 0) {
				userId = fragment.userId;
			}
			List<Timeline> filterList = UserController.filterTimeline(timeline.getModelList(), userId);
			fragment.timelineAdapter.addAll(filterList);
			fragment.timelineAdapter.notifyDataSetChanged();
			// With 3 total pages, page 3 sets no-more and page 2 sets can-load-more.
			if (timeline.getTotalPages() <= timeline.getPage()) {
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
			UserInfoFragment fragment = mFragment.get();
			if (fragment == null) {
				return;
			}
			fragment.closeRefreshUpdate();
			// A failed load-more lowers page and makes the footer tappable again. If page 2 fails,
			// page drops back to 1 and the next tap asks for page 2 again. A failed first page
			// sets the footer to no-more.
			if (more) {
				fragment.loadMoreView.setTag(Constant.STATE_CANLOADMORE);
				Utils.setLoadMoreViewState(fragment.loadMoreView);
				fragment.page --;
			} else {
				fragment.loadMoreView.setTag(Constant.STATE_NOMORE);
				Utils.setLoadMoreViewState(fragment.loadMoreView);
			}
			if (fragment.getActivity() != null) {
				Toast.makeText(fragment.getActivity(), error.getErrorDescription(), Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Runs each time a view is handed out, including the reused one. The follow state is
		// checked only for other users, and the button stays INVISIBLE, keeping its space, until
		// the check answers.
		if (userId != 0) {
			int myId = sharedPreferences.getInt("user_id", 0);
			followBtn.setVisibility(View.INVISIBLE);
			UserController.getInstance().isFollowing(myId, userId, new CheckFollowHandler(UserInfoFragment.this));
		}
		// First draws the locally stored user, then fetches fresh profile data, then reloads the
		// timeline from page 1.
		refreshView();
		refresh();
		page = 1;
		refreshTimeline();
	}
	
	/**
	 * Only the header is reloaded when the fragment becomes visible again; the timeline keeps its
	 * items.
	 */
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Back from editing the profile or the avatar: the header shows what was saved.
		if (!hidden) {
			refresh();
		}
	}

	/**
	 * Stops the pull-down indicator and stamps the current time; it is called after both success
	 * and failure.
	 */
	public void closeRefreshUpdate() {
		timelinePDV.endUpdate(YesicityApplication.getFormatter().format(System.currentTimeMillis()));
    }
}
