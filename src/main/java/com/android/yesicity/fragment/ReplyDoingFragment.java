/*
 * Shows one timeline event with its comments and lets the user post a reply to it. onCreate reads
 * the Timeline from the arguments and builds the round avatar options. onCreateView builds the
 * view once, wires the header, pull-down refresh and load-more footer, and starts loading page 1.
 * loadComment requests whatever page the page field holds; GetCommentsCallback replaces or appends
 * to the adapter, sets the footer's tag state, and steps page back when a later page fails.
 * sendReply posts the typed text, and SendMsgCallback hides the input panel and reloads from page
 * 1; both callbacks hold the fragment weakly and drop results once it is gone.
 */
package com.android.yesicity.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.yesicity.ImageGallery;
import com.android.yesicity.MainActivity;
import com.android.yesicity.R;
import com.android.yesicity.adapter.CommentAdapter;
import com.android.yesicity.api.BaseCallback;
import com.android.yesicity.api.PageCallback;
import com.android.yesicity.api.RestError;
import com.android.yesicity.api.YCQuery;
import com.android.yesicity.global.Constant;
import com.android.yesicity.global.Utils;
import com.android.yesicity.global.YesicityApplication;
import com.android.yesicity.interfaces.ITalkToActivity;
import com.android.yesicity.model.Comment;
import com.android.yesicity.model.Page;
import com.android.yesicity.model.StringListMode;
import com.android.yesicity.model.Timeline;
import com.android.yesicity.model.User;
import com.android.yesicity.model.YCPhoto;
import com.android.yesicity.util.InputUtil;
import com.android.yesicity.widget.PullDownView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ReplyDoingFragment extends BaseFragment implements
		View.OnClickListener {

	private ListView replyDoingListView;
	private PullDownView replyDoingPDV;

	private CommentAdapter commentAdapter;
	private View view;

	private DisplayImageOptions avatarOptions;
	
	/**
	 * 1-based number of the comment page last requested; pull-down, load-more and
	 * GetCommentsCallback all read or change it.
	 */
	private int page = 1;
	/**
	 * Read without null checks by the header, sharing, replying and the image gallery, so it must
	 * be set in onCreate.
	 */
	private Timeline timeline;
	private TextView commentTextView;
	private TextView share_textview;
	private TextView navTextView;
	private View headerView;
	private View loadMoreView;
	private View share;
	
	/**
	 * Reply input panel; comment_textview shows it, and a content tap, back press or send result
	 * hides it.
	 */
	private View sendCommentLayout;
	private View sendBtn;
	private EditText editReply;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The fragment must be created with arguments holding a Serializable Timeline under
		// "timeline".
		timeline = (Timeline) getArguments().getSerializable("timeline");
		// Avatars show the same demo drawable while loading, for an empty URL and on failure, are
		// cached in memory and on disc, and get corners rounded by 30 dp converted to pixels.
		avatarOptions = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.avatar_demo)
				.showImageForEmptyUri(R.drawable.avatar_demo)
				.showImageOnFail(R.drawable.avatar_demo).cacheInMemory(true)
				.cacheOnDisc(true).imageScaleType(ImageScaleType.EXACTLY)
				.displayer(new RoundedBitmapDisplayer(Utils.dip2px(getActivity(), 30)))
				.build();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is built only on the first call and kept in the field, so coming back to this
		// fragment reuses the loaded list instead of reloading it.
		if (view == null) {
			view = inflater.inflate(R.layout.reply_doing, container, false);
			sendCommentLayout = view.findViewById(R.id.layout_send_comment);
			sendBtn = view.findViewById(R.id.btn_send);
			sendBtn.setOnClickListener(this);
			editReply = (EditText) view.findViewById(R.id.edit_reply);
			view.findViewById(R.id.content_view).setOnClickListener(this);
			commentTextView = (TextView) view.findViewById(R.id.comment_textview);
			commentTextView.setOnClickListener(this);
			share_textview = (TextView) view.findViewById(R.id.share_textview);
			share_textview.setOnClickListener(this);
			share = view.findViewById(R.id.share);
			share.setOnClickListener(this);
			navTextView = (TextView) view.findViewById(R.id.nav_back_text);
			navTextView.setOnClickListener(this);

			replyDoingListView = (ListView) view
					.findViewById(R.id.reply_doing_list);
			replyDoingListView.setDivider(null);
			replyDoingPDV = (PullDownView) view
					.findViewById(R.id.reply_doing_pd_list);
			replyDoingPDV.setUpdateHandle(new PullDownView.UpdateHandle() {

				@Override
				public void onUpdate() {
					// Pull-down goes back to page 1, so GetCommentsCallback gets more=false and
					// clears the adapter before adding.
					page = 1;
					loadComment();
				}
			});
			replyDoingPDV.setUpdateDate(YesicityApplication.getFormatter().format(System.currentTimeMillis()));
			loadMoreView = inflater.inflate(R.layout.load_more, null);
			loadMoreView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The tag holds the footer state; only a tap in STATE_CANLOADMORE starts a
					// request, and switching to STATE_LOADING first ignores further taps until a
					// callback sets a new state.
					if ((Integer)v.getTag() == Constant.STATE_CANLOADMORE) {
						loadMoreView.setTag(Constant.STATE_LOADING);
						Utils.setLoadMoreViewState(loadMoreView);
						// page is advanced before the request so loadComment asks for the next
						// page with more=true; a failure steps it back.
						page++;
						loadComment();
					}
				}
			});
			// Header and footer are added before setAdapter, which older ListView versions
			// require.
			replyDoingListView.addFooterView(loadMoreView);
			
			headerView = inflater.inflate(R.layout.comment_header, null);
			initHeaderView();
			replyDoingListView.addHeaderView(headerView);
			
			commentAdapter = new CommentAdapter(getActivity());
			replyDoingListView.setAdapter(commentAdapter);
			replyDoingListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
					// Header and footer rows report a negative id once they are added to the list,
					// so taps on them are ignored here.
					if (id < 0) return;
					// Every comment row opens the same edit fragment, passing the timeline id
					// rather than the comment's.
					ReplyDoingEditFragment editFragment = new ReplyDoingEditFragment();
					Bundle bundle = new Bundle();
					bundle.putLong("id", timeline.getId());
					editFragment.setArguments(bundle);
					((ITalkToActivity) getActivity()).directToFragment(ReplyDoingFragment.this, editFragment);
				}
			});
			// The first load starts in STATE_LOADING so the footer cannot fire a parallel request
			// before page 1 answers.
			loadMoreView.setTag(Constant.STATE_LOADING);
			Utils.setLoadMoreViewState(loadMoreView);
			loadComment();

		} else {
			ViewGroup parent = (ViewGroup) view.getParent();
			if (parent != null) {
				parent.removeView(view);
			}
		}

		return view;
	}

	/**
	 * Fills the header from timeline: comment count, relative creation time and avatar for every
	 * event, plus message, actor login and up to nine photos for "doing" events. All three photo
	 * rows start GONE and all nine cells INVISIBLE, and only the cells that have a photo are
	 * revealed.
	 */
	private void initHeaderView() {
		ImageView imageView = (ImageView) headerView.findViewById(R.id.avatar);
        TextView commentsTitle = (TextView) headerView.findViewById(R.id.timeline_title);
        TextView createAtTextView = (TextView) headerView.findViewById(R.id.timeline_time);
        TextView commentNumTextView = (TextView)headerView.findViewById(R.id.comment_num);
        LinearLayout groupImgs = (LinearLayout) headerView.findViewById(R.id.group_imgs);
        LinearLayout line1 = (LinearLayout) headerView.findViewById(R.id.line1);
        LinearLayout line2 = (LinearLayout) headerView.findViewById(R.id.line2);
        LinearLayout line3 = (LinearLayout) headerView.findViewById(R.id.line3);
        line1.setVisibility(View.GONE);
        line2.setVisibility(View.GONE);
        line3.setVisibility(View.GONE);
        ImageView img1 = (ImageView)headerView.findViewById(R.id.no1);
        ImageView img2 = (ImageView)headerView.findViewById(R.id.no2);
        ImageView img3 = (ImageView)headerView.findViewById(R.id.no3);
        ImageView img4 = (ImageView)headerView.findViewById(R.id.no4);
        ImageView img5 = (ImageView)headerView.findViewById(R.id.no5);
        ImageView img6 = (ImageView)headerView.findViewById(R.id.no6);
        ImageView img7 = (ImageView)headerView.findViewById(R.id.no7);
        ImageView img8 = (ImageView)headerView.findViewById(R.id.no8);
        ImageView img9 = (ImageView)headerView.findViewById(R.id.no9);
        ImageView[] imgs = new ImageView[] {img1, img2, img3, img4, img5, img6, img7, img8, img9};
        for (int i = 0; i < 9; i++) {
			imgs[i].setVisibility(View.INVISIBLE);
		}
        
        LinearLayout doingLinearLayout = (LinearLayout) headerView.findViewById(R.id.doing_layout);
        TextView contentDoingTextView = (TextView) headerView.findViewById(R.id.doing_content);
        commentNumTextView.setText(timeline.getCommentsCount() + "条" + getActivity().getString(R.string.comment));
        User actor = timeline.getActor();
        String dateStr = Utils.getIntervalTime(timeline.getCreatedAt());
        createAtTextView.setText(dateStr);
        
        ImageLoader.getInstance().displayImage(
				actor.getAvatarUrl(), imageView,
				avatarOptions);
		 // Only "doing" events fill the title, message and photos; for any other type those views
		 // keep their layout defaults.
		 if (timeline.getEventType().equals("doing")) {
				contentDoingTextView.setText(timeline.getMessage());
				doingLinearLayout.setVisibility(View.VISIBLE);
				commentsTitle.setText(actor.getLogin());
				
				if (timeline.getPhotos().size() > 0) {
					groupImgs.setVisibility(View.VISIBLE);
					groupImgs.setOnClickListener(this);
					// Rows hold three cells each, so indexes 0, 3 and 6 reveal rows one, two and
					// three. With 5 photos, row one shows cells 0-2, row two shows cells 3-4 and
					// keeps its third cell INVISIBLE but still taking space, and row three stays
					// GONE.
					for (int i = 0; i < timeline.getPhotos().size() && i < imgs.length; i++) {
						if (i == 0) {
							line1.setVisibility(View.VISIBLE);
						} else if (i == 3) {
                            line2.setVisibility(View.VISIBLE);
                        } else if (i == 6) {
                            line3.setVisibility(View.VISIBLE);
                        }
						imgs[i].setVisibility(View.VISIBLE);
						ImageLoader.getInstance().displayImage(
								timeline.getPhotos().get(i).getUrl(), imgs[i],
								YesicityApplication.shopOptions);
					}
				} else {
					groupImgs.setVisibility(View.GONE);
				}
				
			}
	}
	@Override
	public void onClick(View v) {
		// One listener serves every clickable view, dispatched by view id.
		switch (v.getId()) {
		// The gallery gets every photo URL, including any past the nine shown in the header,
		// wrapped in StringListMode under "images_list".
		case R.id.group_imgs:
			Intent intent = new Intent(getActivity(),
			ImageGallery.class);
			List<String> lists = pickUpUrls(timeline.getPhotos());
			StringListMode slm = new StringListMode();
			slm.setLists(lists);
			intent.putExtra("images_list", slm);
			getActivity().startActivity(intent);
			break;
		case R.id.share:
			// The share container forwards to share_textview so both views run the same case.
			share_textview.performClick();
			break;
		case R.id.comment_textview:
			sendCommentLayout.setVisibility(View.VISIBLE);
			editReply.requestFocus();
			InputUtil.showKeyboard(getActivity());
			break;
		// A null message is shared as an empty string, and the shared link ends with the timeline
		// id.
		case R.id.share_textview:
			((MainActivity) getActivity()).showShareDialog(timeline.getMessage()==null?"":timeline.getMessage(), "http://www.cityshare.example//timeline_events/" + timeline.getId(), null);
			break;
		case R.id.btn_send:
			// Whitespace-only text counts as empty, so only the toast shows and nothing is sent.
			if (TextUtils.isEmpty(editReply.getText().toString().trim())) {
				Toast.makeText(getActivity(), R.string.need_comment_content, Toast.LENGTH_SHORT).show();
				break;
			}
            ((ITalkToActivity)getActivity()).showUpdateingDialog();
			// The updating dialog shown just before is removed by SendMsgCallback on both success
			// and failure, as long as the activity still exists.
			sendReply();
			break;
		case R.id.content_view:
			// Tapping the content area closes an open reply panel and its keyboard; when the panel
			// is hidden it does nothing.
			if (editReply != null && getActivity() != null && sendCommentLayout.getVisibility() == View.VISIBLE) {
                InputUtil.hiddenKeybord(getActivity(), editReply);
                sendCommentLayout.setVisibility(View.GONE);
            }
			break;
		case R.id.nav_back_text:
			((ITalkToActivity)getActivity()).onNavBackClick();
			break;
		default:
			break;
		}
	}

	/**
	 * Sends the trimmed text with the stored access token and user id; missing preferences are
	 * sent as null and 0.
	 */
	private void sendReply() {
		YCQuery.getInstance()
				.getTimelineService()
				.commentTimeline(timeline.getId(), sharedPreferences.getString("access_token", null),
						sharedPreferences.getInt("user_id", 0),
						editReply.getText().toString().trim(),
						new SendMsgCallback(this));
	}
	
	public void refresh() {
		page = 1;
		loadComment();
	}
	
	/**
	 * more is true for any page other than 1, which decides whether the callback appends to or
	 * replaces the list.
	 */
	public void loadComment() {
		YCQuery.getInstance().getTimelineService()
				.getTimelineComments(timeline.getId(), page,
						new GetCommentsCallback(this, page==1?false:true));
	}

	/**
	 * Stops the pull-down animation and stamps it with the current time; both the success and the
	 * failure path call it.
	 */
	public void closeRefreshUpdate() {
		replyDoingPDV.endUpdate(YesicityApplication.getFormatter().format(
				System.currentTimeMillis()));
	}
	
	/**
	 * Keeps photo order, one URL per photo.
	 */
	private List<String> pickUpUrls(List<YCPhoto> ycPhotos) {
		List<String> lists = new ArrayList<String>();
		for (YCPhoto ycPhoto : ycPhotos) {
			lists.add(ycPhoto.getUrl());
		}
		return lists;
	}

	/**
	 * Returns true when the back press was used to close the reply panel and keyboard; false means
	 * the caller should handle it.
	 */
	public boolean onBackPressed() {
		if (editReply != null && getActivity() != null && sendCommentLayout.getVisibility() == View.VISIBLE) {
            InputUtil.hiddenKeybord(getActivity(), editReply);
            sendCommentLayout.setVisibility(View.GONE);
            return true;
        }
        return false;
	}

	/**
	 * Static and holding the fragment through a WeakReference, so a pending request does not keep
	 * a destroyed fragment alive; once the fragment is collected the result is dropped.
	 */
	static class SendMsgCallback extends BaseCallback<Comment> {
		private final WeakReference<ReplyDoingFragment> mFragment;
		public SendMsgCallback(ReplyDoingFragment fragment) {
			this.mFragment = new WeakReference<ReplyDoingFragment>(fragment);
		}

		@Override
		public void success(Comment response) {
			ReplyDoingFragment fragment = mFragment.get();
			if (fragment == null) {
				return;
			}
			if (fragment.getActivity() != null) {
				((ITalkToActivity)fragment.getActivity()).removeUpdateDialog();
				InputUtil.hiddenKeybord(fragment.getActivity(), fragment.editReply);
			}
			// These run even without an activity because they touch only the fragment's own views.
			fragment.sendCommentLayout.setVisibility(View.GONE);
			fragment.editReply.setText("");
			// On success the input is cleared and the list is reloaded from page 1, replacing what
			// was shown.
			fragment.refresh();
		}

		@Override
		public void failure(RestError error) {
			ReplyDoingFragment fragment = mFragment.get();
			if (fragment == null) {
				return;
			}
			if (fragment.getActivity() != null) {
				((ITalkToActivity)fragment.getActivity()).removeUpdateDialog();
				InputUtil.hiddenKeybord(fragment.getActivity(), fragment.editReply);
				Toast.makeText(fragment.getActivity(), "发送失败", Toast.LENGTH_SHORT).show();
			}
			// On failure the typed text stays in editReply; only the panel is hidden.
			fragment.sendCommentLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * more=false replaces the adapter's contents and more=true appends the page after what is
	 * already shown.
	 */
	static class GetCommentsCallback extends PageCallback<Comment> {
		private final WeakReference<ReplyDoingFragment> mFragment;
		private boolean more = false;
		public GetCommentsCallback(ReplyDoingFragment fragment, boolean more) {
			super(Comment.class);
			this.mFragment = new WeakReference<ReplyDoingFragment>(fragment);
			this.more = more;
		}

		@Override
		public void success(Page<Comment> page) {
			ReplyDoingFragment fragment = mFragment.get();
			if (fragment == null) {
				return;
			}
			if (!more) {
				fragment.commentAdapter.clear();
			}
			fragment.commentAdapter.addAll(page.getModelList());
			fragment.commentAdapter.notifyDataSetChanged();
			// The last page is reached when total pages is at most the current page: total 3 at
			// page 3 gives STATE_NOMORE, at page 2 gives STATE_CANLOADMORE, and 0 total pages also
			// gives STATE_NOMORE.
			if (page.getTotalPages() <= page.getPage()) {
				fragment.loadMoreView.setTag(Constant.STATE_NOMORE);
				Utils.setLoadMoreViewState(fragment.loadMoreView);
			}
			else {
				fragment.loadMoreView.setTag(Constant.STATE_CANLOADMORE);
				Utils.setLoadMoreViewState(fragment.loadMoreView);
			}
			fragment.closeRefreshUpdate();
		}

		@Override
		public void failure(RestError error) {
			ReplyDoingFragment fragment = mFragment.get();
			if (fragment == null) {
				return;
			}
			fragment.closeRefreshUpdate();
			// A failed load-more steps page back and re-enables the footer, so the next tap asks
			// for the same page again: page 2 fails, page returns to 1, the tap requests page 2. A
			// failed first-page load sets STATE_NOMORE, leaving pull-down as the way to retry.
			if(more) fragment.page--;
			fragment.loadMoreView.setTag(more ? Constant.STATE_CANLOADMORE : Constant.STATE_NOMORE);
			Utils.setLoadMoreViewState(fragment.loadMoreView);
			// The footer and refresh header are updated before this check because they need only
			// the fragment; the toast needs an activity context.
			if (fragment.getActivity() == null) {
				return;
			}
			Toast.makeText(
					fragment.getActivity(),
					error.getErrorDescription(),
					Toast.LENGTH_SHORT).show();
		}
	}

}
