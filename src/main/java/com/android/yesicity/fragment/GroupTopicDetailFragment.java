/*
 * Shows one group topic as a list header above its paged replies, with pull-down refresh, a
 * tap-to-load-more footer, and reply, share and back actions. onCreateView builds the view once.
 * It sends the first reply-page request and the topic-detail request, and fills the header at once
 * from the topic passed in the arguments. When the detail arrives, `topic` is replaced and the
 * header is redrawn. The `page` field is shared state: pull-down and refresh() reset it to 1, the
 * footer increments it, and loadComment reads it. The replies callback treats any page other than
 * 1 as an append and rolls `page` back when an append fails. Every callback holds the fragment
 * through a weak reference and returns early once it is gone.
 */
package com.android.yesicity.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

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
import com.android.yesicity.model.Topic;
import com.android.yesicity.texthtmlspan.HtmlImageGetter;
import com.android.yesicity.widget.PullDownView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.lang.ref.WeakReference;
import java.net.URL;

public class GroupTopicDetailFragment extends BaseFragment {

	private Topic topic;

	private TextView commentTextView;

	private TextView shareTextView;

	private View navBackImageView;

	private PullDownView commentPDV;

	private ListView commentListView;

	private View loadMoreView;

	private CommentAdapter commentAdapter;

	private View headerView;

	/**
	 * The number of the reply page last requested; 1 means the list is replaced rather than
	 * appended to.
	 */
	private int page = 1;

	private DisplayImageOptions avatarOptions;
	
	private View view;

	private ImageView avatarImageView;

	private TextView userNameTextView;

	private TextView timeTextView;

	private TextView commentNumTextView;

	private TextView topicTextView;

	private TextView contentTextView;

	/**
	 * Opens the source URL synchronously and decodes the stream into a Drawable sized to its
	 * intrinsic width and height. Any exception while opening or decoding yields null.
	 */
	Html.ImageGetter imgGetter = new Html.ImageGetter() {
		public Drawable getDrawable(String source) {
			Drawable d = null;
			URL url;
			try {
				url = new URL(source.toString());
				d = Drawable.createFromStream(url.openStream(), "");
			} catch (Exception e) {
				return d;
			}
			d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());

			return d;
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The same placeholder image covers the loading, empty-URL and failed cases. The avatar is
		// cached in memory and on disk and drawn with rounded corners of 30dp, converted to pixels
		// for the current screen.
		avatarOptions = new DisplayImageOptions.Builder().showStubImage(R.drawable.avatar_demo).showImageForEmptyUri(R.drawable.avatar_demo)
				.showImageOnFail(R.drawable.avatar_demo).cacheInMemory(true).cacheOnDisc(true).imageScaleType(ImageScaleType.EXACTLY)
				.displayer(new RoundedBitmapDisplayer(Utils.dip2px(getActivity(), 30))).build();

		// The topic from the arguments fills the header until the detail request returns a fuller
		// one.
		topic = (Topic) getArguments().getSerializable("topic");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// On reuse, the cached view is detached from its old parent below, and no new requests are
		// made.
		if(view == null){
			view = inflater.inflate(R.layout.group_topic_detail, container, false);
			commentTextView = (TextView) view.findViewById(R.id.reply_textview);
			commentTextView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The reply screen receives the whole Topic object, not just its id.
					GroupTopicReplyFragment replyFragment = new GroupTopicReplyFragment();
					Bundle bundle = new Bundle();
					bundle.putSerializable("topic", topic);
					replyFragment.setArguments(bundle);
					((ITalkToActivity) getActivity()).directToFragment(GroupTopicDetailFragment.this, replyFragment);
				}
			});
			shareTextView = (TextView) view.findViewById(R.id.share_textview);
			shareTextView.setOnClickListener(new View.OnClickListener() {
				// A missing title is sent as an empty string; the link is built from the topic id.
				@Override
				public void onClick(View v) {
					((MainActivity)getActivity()).showShareDialog((topic.getTitle() == null)?"":topic.getTitle(), 
							"http://www.sample-portal.example//topics/"+topic.getId(), null);
				}
			});
			navBackImageView = view.findViewById(R.id.nav_back);
			navBackImageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((ITalkToActivity) getActivity()).onNavBackClick();
				}
			});
			
			// Inflated without a parent, because the ListView attaches it as a header.
			headerView = inflater.inflate(R.layout.group_topic_detail_header, null);
			initHeaderView();
			
			commentPDV = (PullDownView) view.findViewById(R.id.comment_pd_list);
			// Resetting page to 1 makes the callback's append flag false, so the pulled-down list
			// replaces its contents.
			commentPDV.setUpdateHandle(new PullDownView.UpdateHandle() {
				@Override
				public void onUpdate() {
					page = 1;
					loadComment();
				}
			});
			
			// Seeds the "last updated" label with the current formatted time.
			commentPDV.setUpdateDate(YesicityApplication.getFormatter().format(System.currentTimeMillis()));
			
			commentListView = (ListView) view.findViewById(R.id.comment_list);
			commentListView.setDivider(null);
			
			loadMoreView = inflater.inflate(R.layout.load_more, null);
			loadMoreView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The tag holds one of the Constant load states, and only the can-load-more
					// state acts. Switching to loading first makes repeat taps do nothing until
					// the callback sets the tag again. For example, a tap on page 2 requests page
					// 3.
					int state = (Integer) v.getTag();
					if(state == Constant.STATE_CANLOADMORE){
						loadMoreView.setTag(Constant.STATE_LOADING);
						Utils.setLoadMoreViewState(loadMoreView);
						page = page + 1;
						loadComment();
					}
				}
			});
			// The header and footer are added before setAdapter, as older ListView versions
			// require.
			commentListView.addFooterView(loadMoreView);
			commentListView.addHeaderView(headerView);
			
			commentAdapter = new CommentAdapter(getActivity());
			commentListView.setAdapter(commentAdapter);
			commentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					
				}
			});
			// The footer starts in the loading state to match the first-page request below.
			loadMoreView.setTag(Constant.STATE_LOADING);
			Utils.setLoadMoreViewState(loadMoreView);

			// Both requests are asynchronous, so refreshHeaderData fills the header right away
			// from the argument topic. GetTopicDetail later overwrites it.
			loadComment();
			loadTopicDetail();
			refreshHeaderData();
		}else{
			ViewGroup parent = (ViewGroup)view.getParent();
			if(parent != null){
				parent.removeView(view);
			}
		}
		return view;
	}
	
	/**
	 * 刷新回复列表数据
	 */
	public void refresh(){
		// Going back to page 1 makes the callback clear the adapter instead of appending.
		page = 1;
		loadComment();
	}

	private void loadTopicDetail() {
		YCQuery.getInstance().getGroupService().getGroupTopicDetail(topic.getId(), new GetTopicDetail(this));
	}
	
	/**
	 * The fetched topic is stored even when the fragment is detached. The header is only redrawn
	 * while attached, because refreshHeaderData reads resources through getActivity.
	 */
	static class GetTopicDetail extends BaseCallback<Topic>{
		private final WeakReference<GroupTopicDetailFragment> mFragment;
		
		public GetTopicDetail(GroupTopicDetailFragment fragment){
			mFragment = new WeakReference<GroupTopicDetailFragment>(fragment);
		}
		
		@Override
		public void success(Topic t) {
			GroupTopicDetailFragment fragment = mFragment.get();
			if (fragment == null) {
				return;
			}
			fragment.topic = t;
			if (fragment.getActivity() == null) {
				return;
			}
			fragment.refreshHeaderData();
		}
		
		@Override
		public void failure(RestError error) {
			GroupTopicDetailFragment fragment = mFragment.get();
			if (fragment == null || fragment.getActivity() == null) {
				return;
			}
			Toast.makeText(fragment.getActivity(), error.getErrorDescription(), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Must run after headerView is inflated and before refreshHeaderData, which writes into these
	 * views.
	 */
	private void initHeaderView() {
		avatarImageView = (ImageView) headerView.findViewById(R.id.avatar);

		userNameTextView = (TextView) headerView.findViewById(R.id.username);

		timeTextView = (TextView) headerView.findViewById(R.id.time);

		commentNumTextView = (TextView) headerView.findViewById(R.id.comment_num);

		topicTextView = (TextView) headerView.findViewById(R.id.title);

		contentTextView = (TextView) headerView.findViewById(R.id.body_content);

	}

	private void refreshHeaderData() {
		if (topic.getUser() != null) {
			ImageLoader.getInstance().displayImage(topic.getUser().getAvatarUrl(), avatarImageView, avatarOptions);
			userNameTextView.setText(topic.getUser().getLogin());
		}

		// Keeps the first ten characters of the creation timestamp, so the string must have at
		// least ten.
		timeTextView.setText(topic.getCreatedAt().subSequence(0, 10));

		// Builds the reply count, the literal "条" and the localized comment label; 5 replies gives
		// "5条" followed by that label.
		commentNumTextView.setText(topic.getRepliesCount() + "条" + getActivity().getString(R.string.comment));

		topicTextView.setText(topic.getTitle());

		if (topic.getBody() == null) {
			contentTextView.setText("");
		} else {
			Drawable defaultDrawable = getActivity().getResources().getDrawable(R.drawable.blank);
			// The body is parsed as HTML, and its images are resolved by HtmlImageGetter for
			// contentTextView with the blank drawable as the placeholder.
			Spanned sp = Html.fromHtml(topic.getBody(), new HtmlImageGetter(contentTextView, "/yesicity", defaultDrawable, 2), null);
			contentTextView.setText(sp);
		}
	}

	private void loadComment() {
		// The append flag is fixed when the request is sent. Page 1 yields false (replace) and
		// page 3 yields true (append).
		YCQuery.getInstance().getGroupService().getTopicReplies(topic.getId(), page, new GetTopicRepliesCallback(this, page != 1));
	}
	
	/**
	 * Passes Comment.class to PageCallback so the paged response is read as comments.
	 */
	static class GetTopicRepliesCallback extends PageCallback<Comment> {
		private final WeakReference<GroupTopicDetailFragment> mFragment;
		private boolean more = false;
		
		public GetTopicRepliesCallback(GroupTopicDetailFragment fragment, boolean more) {
			super(Comment.class);
			mFragment = new WeakReference<GroupTopicDetailFragment>(fragment);
			this.more = more;
		}
		
		@Override
		public void success(Page<Comment> t) {
			GroupTopicDetailFragment fragment = mFragment.get();
			if (fragment == null) {
				return;
			}
			// A first-page result replaces the old replies; later pages are appended to them.
			if (!more) {
				fragment.commentAdapter.clear();
			}
			fragment.commentAdapter.addAll(t.getModelList());
			fragment.commentAdapter.notifyDataSetChanged();
			// The last page disables loading more. For example, page 2 of 2 gives no-more and page
			// 1 of 3 gives can-load-more; a total of 0 pages also gives no-more.
			if (t.getTotalPages() <= t.getPage()) {
				fragment.loadMoreView.setTag(Constant.STATE_NOMORE);
			} else {
				fragment.loadMoreView.setTag(Constant.STATE_CANLOADMORE);
			}
			Utils.setLoadMoreViewState(fragment.loadMoreView);
			// The pull-down indicator is ended even when the request came from the footer.
			fragment.closeRefreshUpdate();
		}
		
		@Override
		public void failure(RestError error) {
			GroupTopicDetailFragment fragment = mFragment.get();
			if (fragment == null) {
				return;
			}
			fragment.closeRefreshUpdate();
			// A failed append restores the footer and steps page back, so the next tap asks for
			// the same page again. For example, if page 3 fails, page returns to 2 and the next
			// tap requests 3.
			if (more) {
				fragment.loadMoreView.setTag(Constant.STATE_CANLOADMORE);
				Utils.setLoadMoreViewState(fragment.loadMoreView);
				fragment.page = fragment.page - 1;
			} else {
				fragment.loadMoreView.setTag(Constant.STATE_NOMORE);
				Utils.setLoadMoreViewState(fragment.loadMoreView);
			}
			
			if (fragment.getActivity() == null) {
				return;
			}
			Toast.makeText(fragment.getActivity(), error.getErrorDescription(), Toast.LENGTH_SHORT).show();
		}
	};
	
	/**
	 * Stops the pull-down indicator and stamps the current time as the last update.
	 */
	public void closeRefreshUpdate() {
		commentPDV.endUpdate(YesicityApplication.getFormatter().format(System.currentTimeMillis()));
	}

}
