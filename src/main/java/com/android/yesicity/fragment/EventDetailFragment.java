/*
 * Shows one event's detail screen: a header with cover, title, time, address, HTML description,
 * counts, price and photo grid, above a paged comment list with a load-more footer. The screen
 * starts from either a full YCEvent or a SearchEvent passed in the arguments. refresh() fires
 * parallel requests for details, the first comment page, photos and like/join status. Each request
 * has its own callback, which holds the fragment weakly, checks it is still attached, and writes
 * the result back into the shared fields and views. Like, join, comment, photo upload and payment
 * are started from onClick and the image-picker hooks; like and join update the UI before the
 * server answers.
 */
package com.android.yesicity.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.yesicity.ImageGallery;
import com.android.yesicity.MainActivity;
import com.android.yesicity.R;
import com.android.yesicity.adapter.CommentAdapter;
import com.android.yesicity.adapter.EventPicAdapter;
import com.android.yesicity.api.BaseCallback;
import com.android.yesicity.api.EventService;
import com.android.yesicity.api.PageCallback;
import com.android.yesicity.api.RestError;
import com.android.yesicity.api.YCQuery;
import com.android.yesicity.global.Constant;
import com.android.yesicity.global.Utils;
import com.android.yesicity.global.YesicityApplication;
import com.android.yesicity.interfaces.IPhotoUploader;
import com.android.yesicity.interfaces.ITalkToActivity;
import com.android.yesicity.model.Comment;
import com.android.yesicity.model.EventStatus;
import com.android.yesicity.model.ItemTnOder;
import com.android.yesicity.model.Page;
import com.android.yesicity.model.SearchEvent;
import com.android.yesicity.model.StringListMode;
import com.android.yesicity.model.User;
import com.android.yesicity.model.YCEvent;
import com.android.yesicity.model.YCPhoto;
import com.android.yesicity.texthtmlspan.HtmlImageGetter;
import com.android.yesicity.util.InputUtil;
import com.android.yesicity.widget.PullDownView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.client.Response;
import retrofit.mime.TypedFile;

/**
 * Acts as its own click listener for every control in the layout, and as the photo-picker target
 * for showImagePickerDialog.
 */
public class EventDetailFragment extends BaseFragment implements View.OnClickListener, IPhotoUploader {

	private View sendCommentLayout;
	private View sendBtn;
	private EditText editReply;
	private View headerView;
	private View loadMoreView;
	private TextView price_info;
	private View coverDivider;
	private TextView coverHeaderTextView;
	private GridView coverGrid;
	private View shareView;
	private TextView pay;
	
	private YCEvent event;
	private SearchEvent searchEvent;
	private EventService eventService;

	private ImageView coverImageView;
	private TextView nameTextView;
	private TextView timeTextView;
	private TextView addressTextView;
	private TextView bodyTextView;

	private TextView navbackTextView;
	private TextView joinTextView;
	private View takePic;
	private TextView likeTextView;
	private TextView commentTextView;
	private TextView shareTextView;
	private TextView join_count;
	
	private TextView like_count;
	private View showJoined;
	private View showWatched;
	private View price_info_parent;


	private PullDownView commentPDV;
	private ListView commentListView;

	private CommentAdapter commentAdapter;

	/**
	 * Current like state, used by the like button to choose between like() and dislike(); set
	 * locally on tap and again from the server in EventStatusCallback.
	 */
	private boolean isLike;

	/**
	 * Current join state, used by the join button to choose between join() and quit(); it also
	 * drives the take-photo button's visibility.
	 */
	private boolean hasJoined;

	/**
	 * One-based comment page. It is reset to 1 on every refresh and raised by the load-more
	 * footer; GetCommentsCallback lowers it again when a load-more request fails.
	 */
	private int page = 1;
	
	/**
	 * Joined and watched users come only from the wrapped form of an EventDetailCallback result;
	 * they stay null until one arrives.
	 */
	private List<User> joinusers;
	private List<User> watchusers;

	/**
	 * Root view kept across onCreateView calls, so the views are inflated, wired and first loaded
	 * only once per fragment instance.
	 */
	private View view;

	private EventPicAdapter mPicAdapter;
	private List<YCPhoto> photos;
	/**
	 * Target file for a camera capture, kept so onActivityResult can upload the same file once the
	 * camera returns.
	 */
	private File photoFile;

	/**
	 * Read once in onCreate and reused by the status, like, join, order and upload calls; missing
	 * values fall back to null and 0.
	 */
	String accessToken;
	int userId;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The argument's runtime type picks the mode: a YCEvent fills event, a SearchEvent fills
		// searchEvent, and the other field stays null.
		if (getArguments().getSerializable("event") instanceof YCEvent) {
			event = (YCEvent) getArguments().getSerializable("event");
		} else if (getArguments().getSerializable("event") instanceof SearchEvent) {
			searchEvent = (SearchEvent) getArguments().getSerializable(
					"event");
		}
		eventService = YCQuery.getInstance().getEventService();
		
		accessToken = sharedPreferences.getString("access_token", null);
		userId = sharedPreferences.getInt("user_id", 0);
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

			// First call only: everything below builds and wires the layout. Later calls reuse the
			// cached view and skip straight to detaching it from its old parent.
			if (view == null) {
			view = inflater.inflate(R.layout.event_detail, container, false);
			
			sendCommentLayout = view.findViewById(R.id.layout_send_comment);
			sendBtn = view.findViewById(R.id.btn_send);
			sendBtn.setOnClickListener(this);
			editReply = (EditText) view.findViewById(R.id.edit_reply);
			
			view.findViewById(R.id.content_view).setOnClickListener(this);
			navbackTextView = (TextView) view.findViewById(R.id.nav_back);
			navbackTextView.setOnClickListener(this);
			
			joinTextView = (TextView) view.findViewById(R.id.join_textview);
			joinTextView.setOnClickListener(this);
			takePic = view.findViewById(R.id.take_pic);
			takePic.setOnClickListener(this);
			
			likeTextView = (TextView) view.findViewById(R.id.like_textview);
			likeTextView.setOnClickListener(this);
			commentTextView = (TextView) view.findViewById(R.id.comment_textview);
			commentTextView.setOnClickListener(this);
			shareTextView = (TextView) view.findViewById(R.id.share_textview);
			shareTextView.setOnClickListener(this);

			headerView = inflater.inflate(R.layout.event_detail_header, null);
			initHeaderView(headerView);

			commentPDV = (PullDownView) view.findViewById(R.id.event_comment_pd_list);
			commentPDV.setUpdateHandle(new PullDownView.UpdateHandle() {

				@Override
				public void onUpdate() {
					// Pull-to-refresh restarts comments from the first page so the reply replaces
					// the list instead of appending to it.
					page = 1;
					refresh();
				}
			});
			commentPDV.setUpdateDate(YesicityApplication.getFormatter().format(System.currentTimeMillis()));
			commentListView = (ListView) view.findViewById(R.id.event_comment_list);
			// The header goes in as list row 0, so comment rows start at position 1.
			commentListView.addHeaderView(headerView);

			//loadMore
			loadMoreView = inflater.inflate(R.layout.load_more, null);
			loadMoreView.setOnClickListener(this);
			// The footer sits after the last comment. With n comments it is at position n+1, which
			// is why item clicks check position <= getCount().
			commentListView.addFooterView(loadMoreView);

			commentAdapter = new CommentAdapter(getActivity());
			commentListView.setAdapter(commentAdapter);
			commentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
					// Only rows 1..count are comments; for example, with 3 comments positions 1 to
					// 3 open the reply screen, while 0 (header) and 4 (footer) do nothing.
					if (isEventValid(event) && position > 0 && position <= commentAdapter.getCount()) {
						EventReplyFragment reply = new EventReplyFragment();
						Bundle args = new Bundle();
						args.putSerializable("event", event);
						reply.setArguments(args);
						((ITalkToActivity) getActivity()).directToFragment(EventDetailFragment.this, reply);
					}
				}
			});
			
			// The footer starts in the loading state because refresh() below immediately requests
			// the first comment page.
			loadMoreView.setTag(Constant.STATE_LOADING);
			Utils.setLoadMoreViewState(loadMoreView);
			
			showJoined = view.findViewById(R.id.show_joined);
			showJoined.setOnClickListener(this);
			
			showWatched = view.findViewById(R.id.show_watched);
			showWatched.setOnClickListener(this);

			// refreshView fills the header when a valid YCEvent was passed.
			// refreshViewBySearchEvent fills it only for a SearchEvent with id 0. refresh then
			// loads from the server for whichever source has a nonzero id.
			refreshView();
			refreshViewBySearchEvent();
			refresh();
		} else {
			// 缓存的rootView需要判断是否已经被加过parent， 如果有parent需要从parent删除，要不然会发生这个rootView已经有parent的错误。
			ViewGroup parent = (ViewGroup) view.getParent();
			if (parent != null) {
				parent.removeView(view);
			}
		}
		// Returning true consumes every touch that reaches the root, so unhandled touches stop
		// here instead of passing to whatever lies beneath.
		view.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		return view;
	}
	
	/**
	 * Fills the header purely from search data, with no server call, for a SearchEvent whose id is
	 * 0. Counts that are zero or negative are shown as 0.
	 */
	private void refreshViewBySearchEvent() {
		if (searchEvent != null && searchEvent.getId() == 0) {
			ImageLoader.getInstance().displayImage(searchEvent.getCover(), coverImageView, YesicityApplication.shopOptions);
			nameTextView.setText(searchEvent.getTitle());
			timeTextView.setText(searchEvent.getTimeS());
			addressTextView.setText(searchEvent.getAddress());
			// event is null for a SearchEvent, which carries no description of its own.
			if (event != null && event.getDesc() != null) {
				Drawable drawable = getActivity().getResources().getDrawable(R.drawable.blank);
				Spanned spanned = Html.fromHtml(event.getDesc(),new HtmlImageGetter(bodyTextView, "/yesicity", drawable, 2),null);
				bodyTextView.setText(spanned);
			}

			if (searchEvent.getEventJoinedUsersCount() > 0) {
				join_count.setText(searchEvent.getEventJoinedUsersCount() + "");
			} else {
				join_count.setText("0");
			}
			
			if (searchEvent.getEventWatchedUsersCount() > 0) {
				like_count.setText(searchEvent.getEventWatchedUsersCount() + "");
			} else {
				like_count.setText("0");
			}
		}
	}

	/**
	 * Binds the header views. The pay button starts hidden and is shown only once a detail or
	 * status reply reports a positive price.
	 */
	private void initHeaderView(View view) {
		coverImageView = (ImageView) view.findViewById(R.id.cover);
		nameTextView = (TextView) view.findViewById(R.id.name_text);
		timeTextView = (TextView) view.findViewById(R.id.time_text);
		addressTextView = (TextView) view.findViewById(R.id.address_text);
		bodyTextView = (TextView) view.findViewById(R.id.body_content);
		coverHeaderTextView = (TextView) view.findViewById(R.id.cover_header);
		coverDivider = view.findViewById(R.id.cover_divide);
		coverGrid = (GridView) view.findViewById(R.id.cover_grid);
		mPicAdapter = new EventPicAdapter(getActivity());
		coverGrid.setAdapter(mPicAdapter);
		
		price_info_parent = view.findViewById(R.id.price_info_parent);
		price_info = (TextView) view.findViewById(R.id.price_info);
		
		pay = (TextView) view.findViewById(R.id.buy_textview);
		pay.setVisibility(View.GONE);
		pay.setOnClickListener(this);
		
		join_count = (TextView) view.findViewById(R.id.join_count);
		join_count.setOnClickListener(this);
		
		like_count = (TextView) view.findViewById(R.id.like_count);
		like_count.setOnClickListener(this);
	}
	
	/**
	 * The adapter is cleared first, so the grid always mirrors the latest photos reply. An empty
	 * or null list hides the grid together with its header text and divider.
	 */
	private void refreshPhotos() {
		mPicAdapter.clear();
		if (photos == null || photos.size() == 0) {
			coverGrid.setVisibility(View.GONE);
			coverDivider.setVisibility(View.GONE);
			coverHeaderTextView.setVisibility(View.GONE);
			return;
		}
		
		coverGrid.setVisibility(View.VISIBLE);
		coverDivider.setVisibility(View.VISIBLE);
		coverHeaderTextView.setVisibility(View.VISIBLE);
		// The same URL list is captured by the click listener, so the tapped position indexes
		// straight into it when opening the gallery.
		final List<String> lists = pickUpUrls(photos);
		mPicAdapter.addAll(lists);
		coverGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(getActivity(), ImageGallery.class);
				StringListMode slm = new StringListMode();
				slm.setLists(lists);
				intent.putExtra("images_list", slm);
				intent.putExtra("images_position", position);
				getActivity().startActivity(intent);
			}
		});
	}

	private List<String> pickUpUrls(List<YCPhoto> ycPhotos) {
		List<String> lists = new ArrayList<String>();
		for (YCPhoto ycPhoto : ycPhotos) {
			lists.add(ycPhoto.getImageUrl());
		}
		return lists;
	}

	/**
	 * Does nothing until event has a nonzero id. After that it renders the event fields, and the
	 * join count from joinusers, or 0 while that is null.
	 */
	private void refreshView() {
		if (!isEventValid(event)) {
			return;
		}

		ImageLoader.getInstance().displayImage(event.getCover().getUrl(), coverImageView, YesicityApplication.shopOptions);
		nameTextView.setText(event.getTitle());
		timeTextView.setText(event.getTimeS());
		addressTextView.setText(event.getAddress());
		if (event.getDesc() == null) {
			bodyTextView.setText("");
		} else {
			Drawable drawable = getActivity().getResources().getDrawable(R.drawable.blank);
			Spanned spanned = Html.fromHtml(event.getDesc(),new HtmlImageGetter(bodyTextView, "/yesicity", drawable, 2),null);
			bodyTextView.setText(spanned);
		}
		
		if (joinusers != null) {
			join_count.setText(joinusers.size() + "");
		} else {
			join_count.setText("0");
		}
	}

	/**
	 * Works from the text currently shown on the like button, which must be empty or an integer.
	 * Empty counts as 0. For example, "5" becomes 6 on like, and "0" becomes -1 on unlike, which
	 * is clamped to 0. The result is written to both the button and like_count.
	 */
	public void setLikeStatus(boolean like) {
		this.isLike = like;
		int count = 0;
		if (!TextUtils.isEmpty(likeTextView.getText().toString())) {
			count = Integer.parseInt (likeTextView.getText().toString());
		}
		if (isLike) {
			count++;
		} else {
			count--;
		}
		if (count < 0) {
			count = 0;
		}
		
		likeTextView.setText(count + "");
		like_count.setText(count + "");
	}

	/**
	 * Shows the join or leave label, and shows the take-photo button only while joined.
	 */
	public void setJoinStatus(boolean join) {
		this.hasJoined = join;
		joinTextView.setText(getJoinText(hasJoined));
		
		if (join) {
			takePic.setVisibility(View.VISIBLE);
		} else {
			takePic.setVisibility(View.GONE);
		}
	}

	/**
	 * Prefers the loaded YCEvent. After the first EventDetailCallback stores an event, later
	 * refreshes from a SearchEvent start also take this branch. A SearchEvent with id 0 makes no
	 * request at all.
	 */
	public void refresh() {
		if (isEventValid(event)) {
			page = 1;
			eventService.getEventDetail(event.getId(), new EventDetailCallback(this));
			getComment();
			eventService.getEventPhotos(event.getId(), new GetPhotosCallback(this));
			checkEventStatus();
		} else if (searchEvent !=null && searchEvent.getId() != 0) {
			page = 1;
			eventService.getEventDetail(searchEvent.getId(), new EventDetailCallback(this));
			getCommentBysearchEvent();
			eventService.getEventPhotos(searchEvent.getId(), new GetPhotosCallback(this));
			checkEventStatusBySearchEvent();
		}
		
	}

	/**
	 * Type 1 asks for the like state and type 2 for the join state. EventStatusCallback uses the
	 * type to decide which views to update.
	 */
	private void checkEventStatus() {
		eventService.hasLikedEvent(event.getId(), accessToken, userId, new EventStatusCallback(this,1));
		eventService.hasJoinedEvent(event.getId(), accessToken, userId, new EventStatusCallback(this,2));
	}

	private void checkEventStatusBySearchEvent() {
		eventService.hasLikedEvent(searchEvent.getId(), accessToken, userId, new EventStatusCallback(this,1));
		eventService.hasJoinedEvent(searchEvent.getId(), accessToken, userId, new EventStatusCallback(this,2));
	}
	
	/**
	 * page > 1 marks the request as load-more, so the callback appends the rows; page 1 replaces
	 * the list.
	 */
	private void getComment() {
		eventService.getEventComments(event.getId(), page, new GetCommentsCallback(this, page > 1));
	}
	
	private void getCommentBysearchEvent() {
		eventService.getEventComments(searchEvent.getId(), page, new GetCommentsCallback(this, page > 1));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.nav_back:
			((ITalkToActivity)getActivity()).onNavBackClick();
			break;
		case R.id.buy_textview:
			// A SearchEvent with id 0 never loads an event, so there is nothing to act on.
			if (!isEventValid(event)) {
				break;
			}
			// An order needs the stored phone number. Without one, the user is only asked to add
			// it in their profile; the 1 passed as duration is the value of Toast.LENGTH_LONG.
			if (TextUtils.isEmpty(sharedPreferences.getString("user_phone", ""))) {
				Toast.makeText(getActivity(), "请在编辑个人信息页面，填写手机号码", 1).show();
			} else {
				// The order reply goes to GetEventPayCallback, which rebinds the pay button.
				// Payment itself starts only on the next tap.
				eventService.getEventOrders(accessToken, userId, event.getId()+"", sharedPreferences.getString("user_phone", ""), new GetEventPayCallback(this));
			}
			break;
		// The share icon delegates to the share text button, so both take the same path.
		case R.id.share:
			shareTextView.performClick();
			break;
		// Shares the title, or an empty string when it is null, a link built from the event id,
		// and the cover URL, through the hosting MainActivity.
		case R.id.share_textview:
			// A SearchEvent with id 0 never loads an event, so there is nothing to act on.
			if (!isEventValid(event)) {
				break;
			}
			((MainActivity) getActivity()).showShareDialog(event.getTitle() == null ? "" : event.getTitle(),
					"http://www.cityshare.example//events/" + event.getId(), event.getCover().getUrl());
			break;
		case R.id.take_pic:
			((ITalkToActivity) getActivity()).showImagePickerDialog(this, false);
			break;
		case R.id.join_count:
			// The joined list opens only once the detail reply has supplied users. The list is
			// copied into the event so the next fragment receives it inside the serialized event.
			if(joinusers != null && joinusers.size() > 0) {
				EventJoinUserFragment eventJoinUserFragment = new EventJoinUserFragment();
				event.setJoinedUsers(joinusers);
				Bundle args = new Bundle();
				args.putSerializable("event", event);
				eventJoinUserFragment.setArguments(args);
				
				((ITalkToActivity)getActivity()).directToFragment(this, eventJoinUserFragment);
			}
			break;
		case R.id.like_textview:
			// A SearchEvent with id 0 never loads an event, so there is nothing to act on.
			if (!isEventValid(event)) {
				break;
			}
			if (isLike) {
				dislike();
			} else {
				like();
			}
			break;
		case R.id.join_textview:
			// A SearchEvent with id 0 never loads an event, so there is nothing to act on.
			if (!isEventValid(event)) {
				break;
			}
			if (hasJoined) {
				quit();
			} else {
				join();
			}
			break;
		// Opening the comment bar only shows the input and the keyboard; sending goes through
		// btn_send.
		case R.id.comment_textview:
			sendCommentLayout.setVisibility(View.VISIBLE);
			editReply.requestFocus();
			InputUtil.showKeyboard(getActivity());
			break;

		case R.id.btn_send:
			// A SearchEvent with id 0 never loads an event, so there is nothing to act on.
			if (!isEventValid(event)) {
				break;
			}
			// Whitespace-only input is rejected here. The same trimmed text is what sendReply
			// posts.
			if (TextUtils.isEmpty(editReply.getText().toString().trim())) {
				Toast.makeText(getActivity(), R.string.need_comment_content, Toast.LENGTH_SHORT).show();
				break;
			}
			((ITalkToActivity)getActivity()).showUpdateingDialog();
			sendReply();
			break;

		case R.id.content_view:
			
			// A tap on the content area dismisses an open comment bar and its keyboard; it does
			// nothing when the bar is hidden.
			if (editReply != null && getActivity() != null
					&& sendCommentLayout.getVisibility() == View.VISIBLE) 
			{
				InputUtil.hiddenKeybord(getActivity(),editReply);
				sendCommentLayout.setVisibility(View.GONE);
			}
			
			break;
			
		case R.id.show_joined:
			if(joinusers != null && joinusers.size() > 0) {
				EventJoinUserFragment eventJoinUserFragment = new EventJoinUserFragment();
				event.setJoinedUsers(joinusers);
				Bundle args = new Bundle();
				args.putSerializable("event", event);
				eventJoinUserFragment.setArguments(args);
				((ITalkToActivity)getActivity()).directToFragment(this, eventJoinUserFragment);
			}
			break;
			
		case R.id.show_watched:
			if(watchusers != null && watchusers.size() > 0) {
				EventJoinUserFragment eventJoinUserFragment = new EventJoinUserFragment();
				// Watched users travel in the same joined-users slot, and the extra watched flag
				// tells the receiving fragment which list it holds.
				event.setJoinedUsers(watchusers);
				Bundle args = new Bundle();
				args.putBoolean("watched", true);
				args.putSerializable("event", event);
				eventJoinUserFragment.setArguments(args);
				((ITalkToActivity)getActivity()).directToFragment(this, eventJoinUserFragment);
			}
			break;

		default:
			// The load-more footer has no id and lands here. Only state 1 loads the next page.
			if (v == loadMoreView && (Integer) v.getTag() == Constant.STATE_CANLOADMORE) {
				loadMoreView.setTag(Constant.STATE_LOADING);
				Utils.setLoadMoreViewState(loadMoreView);
				// The page is raised before the request. If the request fails, GetCommentsCallback
				// lowers it again, so the next tap asks for the same page.
				page++;
				// Uses whichever source refresh() used, so the next page matches the rows already
				// shown.
				if (isEventValid(event)) {
					getComment();
				} else {
					getCommentBysearchEvent();
				}
			}
			break;
		}
	}

	/**
	 * Reads the token and user id again from preferences, with "" and 0 as defaults, and posts the
	 * trimmed reply text. The reply goes to SendReplyCallback, which closes the updating dialog
	 * opened in onClick.
	 */
	private void sendReply() {
		Map<String, String> options = new HashMap<>();
		options.put("access_token", sharedPreferences.getString("access_token", ""));
		options.put("user_id", String.valueOf(sharedPreferences.getInt("user_id", 0)));
		options.put("body", editReply.getText().toString().trim());
		YCQuery.getInstance().getEventService().commentEvent(event.getId(), options, new SendReplyCallback(this));
	}

	/**
	 * Each of these four actions updates the UI before the request. ResponseCallback only reports
	 * failures with a toast.
	 */
	private void like() {
		setLikeStatus(true);
		eventService.likeEvent(event.getId(), accessToken, userId, new ResponseCallback(this));
	}

	private void dislike() {
		setLikeStatus(false);
		eventService.unlikeEvent(event.getId(), accessToken, userId, new ResponseCallback(this));
	}

	private void join() {
		setJoinStatus(true);
		eventService.joinEvent(event.getId(), accessToken, userId, new ResponseCallback(this));
	}

	private void quit() {
		setJoinStatus(false);
		eventService.quitEvent(event.getId(), accessToken, userId, new ResponseCallback(this));
	}

	/**
	 * Empty or null messages are dropped, so failures without a description show nothing.
	 */
	private void showToast(String msg) {
		if (!TextUtils.isEmpty(msg)) {
			Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT)
			.show();
		}
	}

	/**
	 * An id of 0 is treated as "not loaded"; every server action on event is gated on this check.
	 */
	private boolean isEventValid(YCEvent event) {
		return (event != null && event.getId() != 0);
	}

	/**
	 * A non-static inner class, so pay and price_info here refer to the outer fragment's views.
	 * Only the event fields go through the weak reference.
	 */
	class EventDetailCallback extends BaseCallback<YCEvent> {

		private WeakReference<EventDetailFragment>mFragment;

		public EventDetailCallback(EventDetailFragment fragment) {
			mFragment = new WeakReference<EventDetailFragment>(fragment);
		}

		@Override
		public void success(YCEvent result) {
			EventDetailFragment fragment = mFragment.get();
			if (fragment == null || fragment.getActivity() == null) {
				return;
			}
			// The reply has two shapes. If it carries no nested event, the reply itself is the
			// event. Otherwise the nested event is used, and the joined and watched user lists
			// come along with it.
			if (result != null && result.getEvent() == null) {
				fragment.event = result;
			} else if(result != null && result.getEvent() != null){
				fragment.event = result.getEvent();
				fragment.joinusers = result.getJoinedUsers();
				fragment.watchusers = result.getWatchedUsers();
				
				// Only a positive price shows the pay button and the price followed by 元.
				// EventStatusCallback may later hide the button again for a user who has already
				// joined.
				if (result.getEvent().getPriceInfo() > 0) {
					pay.setVisibility(View.VISIBLE);
					price_info.setText(result.getEvent().getPriceInfo() + "元");
					// Restores the fragment as the pay listener, replacing any order-specific
					// listener set earlier by GetEventPayCallback.
					pay.setOnClickListener(fragment);
				}
			}
			fragment.refreshView();
		}



		@Override
		public void failure(RestError error) {
			EventDetailFragment fragment = mFragment.get();
			if (fragment == null || fragment.getActivity() == null) {
				return;
			}
			fragment.showToast(error.getErrorDescription());
		}
	}

	class EventStatusCallback extends BaseCallback<EventStatus> {

		private WeakReference<EventDetailFragment>mFragment;
		private int type ;

		public EventStatusCallback(EventDetailFragment fragment,int type) {
			mFragment = new WeakReference<EventDetailFragment>(fragment);
			this.type = type ;
		}

		@Override
		public void success(EventStatus result) {
			EventDetailFragment fragment = mFragment.get();
			if (fragment == null || fragment.getActivity() == null) {
				return;
			}
			// Type 1 is the like query; any other type is handled as the join query. A watched
			// value of 1 means liked, and any other value means not liked.
			if (type == 1) {
				boolean isLike = result.watched==1?true:false;
				// setLikeStatus first adjusts the old text by one; the next lines then overwrite
				// both counts with the server count.
				fragment.setLikeStatus(isLike);
				fragment.likeTextView.setText(result.count +"");
				fragment.like_count.setText(result.count + "");
			} else {
				// Only joined == 1 counts as joined. The price is taken from event when it is set,
				// and otherwise from searchEvent.
				boolean isJoin = result.joined==1?true:false;
				
				// Pay shows only for a priced event the user has not joined; this replaces whatever
				// EventDetailCallback set if it arrives later.
				if (isJoin || (event != null ? event.getPriceInfo() : searchEvent.getPriceInfo()) <= 0) {
					pay.setVisibility(View.GONE);	
				} else {
					pay.setVisibility(View.VISIBLE);
				}
				fragment.setJoinStatus(isJoin);
			}
		}

		@Override
		public void failure(RestError error) {
			EventDetailFragment fragment = mFragment.get();
			if (fragment == null || fragment.getActivity() == null) {
				return;
			}
			// When the status cannot be read, the pay button is hidden rather than offered.
			pay.setVisibility(View.GONE);
		}
	}

	/**
	 * more tells apart a first-page load, which replaces the comment list, from a load-more, which
	 * appends to it.
	 */
	static class GetCommentsCallback extends PageCallback<Comment> {

		private boolean more = false;
		private final WeakReference<EventDetailFragment> mFragment;

		public GetCommentsCallback(EventDetailFragment fragment, boolean more) {
			super(Comment.class);
			this.mFragment = new WeakReference<EventDetailFragment>(fragment);
			this.more = more;
		}

		@Override
		public void success(Page<Comment> page) {
			EventDetailFragment fragment = mFragment.get();
			if (fragment == null || fragment.getActivity() == null) {
				return;
			}

			if (!more) {
				fragment.commentAdapter.clear();

			}
			fragment.commentAdapter.addAll(page.getModelList());
			fragment.commentAdapter.notifyDataSetChanged();
			// When the current page has reached the total, the footer shows no-more. For example,
			// page 3 of 3 gives no-more, while page 2 of 3 leaves load-more available.
			if (page.getTotalPages() <= page.getPage()) {
				
				fragment.loadMoreView.setTag(Constant.STATE_NOMORE);
				Utils.setLoadMoreViewState(fragment.loadMoreView);
			} else {
				fragment.loadMoreView.setTag(Constant.STATE_CANLOADMORE);
				Utils.setLoadMoreViewState(fragment.loadMoreView);
			}
			// Ends the pull-down spinner on every outcome, including a load-more that never
			// started it.
			fragment.closeRefreshUpdate();
		}

		@Override
		public void failure(RestError error) {
			EventDetailFragment fragment = mFragment.get();
			if (fragment == null || fragment.getActivity() == null) {
				return;
			}
			fragment.closeRefreshUpdate();
			// A failed load-more reopens the footer and undoes the page++ from onClick. For
			// example, a failed request for page 2 sets the page back to 1 so the next tap asks
			// for page 2 again. A failed first page instead leaves the footer at no-more.
			if (more) {
				fragment.loadMoreView.setTag(Constant.STATE_CANLOADMORE);
				Utils.setLoadMoreViewState(fragment.loadMoreView);
				fragment.page--;
			}else {
				fragment.loadMoreView.setTag(Constant.STATE_NOMORE);
				Utils.setLoadMoreViewState(fragment.loadMoreView);
			}
			fragment.showToast(error.getErrorDescription());
		}
	}

	static class ResponseCallback extends BaseCallback<Response> {
		
		private WeakReference<EventDetailFragment> mFragment;

		public ResponseCallback(EventDetailFragment fragment) {
			this.mFragment = new WeakReference<EventDetailFragment>(fragment);
		}

		/**
		 * Nothing to do on success, because the like or join state was already applied before the
		 * request.
		 */
		@Override
		public void success(Response result) {
		}

		@Override
		public void failure(RestError error) {
			EventDetailFragment fragment = mFragment.get();
			if (fragment == null || fragment.getActivity() == null) {
				return;
			}
			fragment.showToast(error.getErrorDescription());
		}
	}
	
	/**
	 * Inner class, so the refresh() in success is the outer fragment's method. It reloads comments
	 * from page 1 so the new reply shows up.
	 */
	class SendReplyCallback extends BaseCallback<Response> {

		private WeakReference<EventDetailFragment> mFragment;

		public SendReplyCallback(EventDetailFragment fragment) {
			this.mFragment = new WeakReference<EventDetailFragment>(fragment);
		}

		@Override
		public void success(Response response) {
			EventDetailFragment fragment = mFragment.get();
			if (fragment == null || fragment.getActivity() == null) {
				return;
			}
			
			((ITalkToActivity)fragment.getActivity()).removeUpdateDialog();
			
			InputUtil.hiddenKeybord(fragment.getActivity(),fragment.editReply);
			
			fragment.sendCommentLayout.setVisibility(View.GONE);
			// Input is cleared only on success. On failure the bar is hidden but the typed text
			// stays for another attempt.
			fragment.editReply.setText("");
			refresh();
		}

		@Override
		public void failure(RestError error) {
			EventDetailFragment fragment = mFragment.get();
			if (fragment == null || fragment.getActivity() == null) {
				return;
			}
			((ITalkToActivity)fragment.getActivity()).removeUpdateDialog();
			
			InputUtil.hiddenKeybord(fragment.getActivity(),fragment.editReply);
			Toast.makeText(fragment.getActivity(), "发送失败", Toast.LENGTH_SHORT).show();
			fragment.sendCommentLayout.setVisibility(View.GONE);
		}
	}
	
	static class GetPhotosCallback extends BaseCallback<List<YCPhoto>> {
		private WeakReference<EventDetailFragment> mFragment;

		public GetPhotosCallback(EventDetailFragment fragment) {
			mFragment = new WeakReference<EventDetailFragment>(fragment);
		}

		@Override
		public void success(List<YCPhoto> result) {
			EventDetailFragment fragment = mFragment.get();
			if (fragment == null || fragment.getActivity() == null) {
				return;
			}
			fragment.photos = result;
			fragment.refreshPhotos();
		}

		@Override
		public void failure(RestError error) {
			EventDetailFragment fragment = mFragment.get();
			if (fragment == null || fragment.getActivity() == null) {
				return;
			}
			fragment.showToast(error.getErrorDescription());
		}
	}
	
	private String getLikeText(boolean like) {
		return like ? "取消赞" : "赞";
	}
	
	private String getJoinText(boolean join) {
		return join ? "退出活动" : "我要参加";
	}
	
	
	class GetEventPayCallback extends BaseCallback<ItemTnOder> {

		private WeakReference<EventDetailFragment>mFragment;

		public GetEventPayCallback(EventDetailFragment fragment) {
			mFragment = new WeakReference<EventDetailFragment>(fragment);
		}

		@Override
		public void success(final ItemTnOder result) {
			// The first pay tap only fetches the order. This replaces the pay listener, so the
			// next tap starts UnionPay with the returned transaction number.
			pay.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					UPPayAssistEx.startPayByJAR(mFragment.get().getActivity(), PayActivity.class, null, null, result.getTn(), "00");
				}
			});

		}

		@Override
		public void failure(RestError error) {
		}
	}
	
	@Override
	public void confirmImagePicker(int code) {
		// Code 0 means the camera: the photo is written to a new file in the external cache and
		// its path is kept in photoFile. Any other code opens the gallery picker.
		if (code == 0) {
			photoFile = new File(getActivity().getExternalCacheDir(), Utils.getPhotoFileName());
			startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile)), Constant.CAMERA_WITH_DATA_REQUEST);
		} else {
			startActivityForResult(new Intent(Intent.ACTION_PICK).setType("image/*"), Constant.PICK_IMAGE_REQUEST);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Uploads only for a successful result from one of this fragment's two requests, and only
		// when an event is loaded to attach the photo to.
		if (resultCode == Activity.RESULT_OK && isEventValid(event) && (requestCode == Constant.CAMERA_WITH_DATA_REQUEST || requestCode == Constant.PICK_IMAGE_REQUEST)) {
			// A camera capture uses the file chosen before launch. A gallery pick resolves the
			// returned content URI to a file path.
			File file = requestCode == Constant.CAMERA_WITH_DATA_REQUEST ? photoFile : new File(Utils.getPathFromUri(data.getData(), getActivity()));
			((ITalkToActivity) getActivity()).showUpdateingDialog();
			// The file is sent as image/jpeg. The success callback refreshes the whole screen so
			// the new photo appears in the grid.
			eventService.uploadPhotos(event.getId(), accessToken, userId, event.getId(), new TypedFile("image/jpeg", file), new UploadPhotoCallback(this));
		}
	}

	static class UploadPhotoCallback extends BaseCallback<Response> {
		private WeakReference<EventDetailFragment> mFragment;

		public UploadPhotoCallback(EventDetailFragment fragment) {
			mFragment = new WeakReference<EventDetailFragment>(fragment);
		}

		@Override
		public void success(Response response) {
			EventDetailFragment fragment = mFragment.get();
			if (fragment == null || fragment.getActivity() == null) {
				return;
			}
			((ITalkToActivity) fragment.getActivity()).removeUpdateDialog();
			fragment.refresh();
		}

		@Override
		public void failure(RestError error) {
			EventDetailFragment fragment = mFragment.get();
			if (fragment == null || fragment.getActivity() == null) {
				return;
			}
			((ITalkToActivity) fragment.getActivity()).removeUpdateDialog();
			fragment.showToast(error.getErrorDescription());
		}
	}

	/**
	 * Stops the pull-down indicator and stamps it with the current time, formatted by the
	 * application's shared formatter.
	 */
	public void closeRefreshUpdate(){
		commentPDV.endUpdate(YesicityApplication.getFormatter().format(System.currentTimeMillis()));
	}

	/**
	 * Returns true only when the back press was used to close an open comment bar and its
	 * keyboard; otherwise it returns false and changes nothing.
	 */
	public boolean onBackPressed(){
		boolean isHandle = false;
		if (editReply != null && getActivity() != null 
				&& sendCommentLayout.getVisibility() == View.VISIBLE) {
			InputUtil.hiddenKeybord(getActivity(),editReply);
			sendCommentLayout.setVisibility(View.GONE);
			isHandle = true;
		}
		
		return isHandle;
	}

}
