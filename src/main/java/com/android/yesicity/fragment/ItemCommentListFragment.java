/*
 * Shows a paged, pull-to-refresh list of comments for the YCItem passed in the "item" argument.
 * Pull-down refresh sets page back to 1, and tapping the footer increments page; both then call
 * loadComment. loadComment sends the stored access token, the user id and page to the item
 * service. GetCommentCallback is told at request time whether the request is a follow-on page. It
 * then either replaces or appends the adapter rows, sets the footer state from the page totals and
 * ends the pull-down animation. The page field is shared by the listeners and the callback, and a
 * failed follow-on load rolls it back.
 */
package com.android.yesicity.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.android.yesicity.R;
import com.android.yesicity.adapter.CommentAdapter;
import com.android.yesicity.api.PageCallback;
import com.android.yesicity.api.RestError;
import com.android.yesicity.api.YCQuery;
import com.android.yesicity.global.Constant;
import com.android.yesicity.global.Utils;
import com.android.yesicity.global.YesicityApplication;
import com.android.yesicity.interfaces.ITalkToActivity;
import com.android.yesicity.model.Comment;
import com.android.yesicity.model.Page;
import com.android.yesicity.model.YCItem;
import com.android.yesicity.widget.PullDownView;
import com.android.yesicity.widget.PullDownView.UpdateHandle;

import java.lang.ref.WeakReference;

public class ItemCommentListFragment extends BaseFragment {
	private PullDownView commentPDV;
	private ListView commentListView;
	private ImageView navImageView;
	// tag state: 1 = can load more, 2 = loading, 3 = nothing more to load
	private View loadMoreView;
	private CommentAdapter commentAdapter;
	private View view;
	private int page = 1;
	private YCItem item;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The arguments must hold a Serializable "item"; loadComment reads its id on every
		// request.
		item = (YCItem)getArguments().getSerializable("item");
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (view == null) {
			view = inflater.inflate(R.layout.item_commentlist_fragment, container, false);
			navImageView = (ImageView) view.findViewById(R.id.nav_back);
			navImageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					((ITalkToActivity) getActivity()).onNavBackClick();
				}
			});
			commentPDV = (PullDownView) view.findViewById(R.id.comment_pd_list);
			commentPDV.setUpdateHandle(new UpdateHandle() {
				@Override
				public void onUpdate() {
					// Going back to page 1 makes the callback clear the list instead of appending
					// to it.
					page = 1;
					loadComment();
				}
			});
			commentPDV.setUpdateDate(YesicityApplication.getFormatter().format(
					System.currentTimeMillis()));
			commentListView = (ListView) view.findViewById(R.id.comment_list);
			commentListView.setDivider(null);
			loadMoreView = inflater.inflate(R.layout.load_more, null);
			loadMoreView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The tag acts as a guard, so taps during a load or after the last page are
					// ignored.
					if ((Integer)v.getTag() == Constant.STATE_CANLOADMORE) {
						loadMoreView.setTag(Constant.STATE_LOADING);
						Utils.setLoadMoreViewState(loadMoreView);
						// The page number is raised before the request; the failure callback
						// lowers it again so a retry asks for the same page.
						page ++;
						loadComment();
					}
				}
			});
			commentListView.addFooterView(loadMoreView);
			commentAdapter = new CommentAdapter(getActivity());
			commentListView.setAdapter(commentAdapter);
			// The footer starts in the loading state, so taps do nothing until the first response
			// sets a real state.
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
	
	public void refresh(){
		page = 1;
		loadComment();
	}
	
	public void loadComment() {
		// The more flag is fixed from page when the request is sent, so a refresh that races a
		// load-more still replaces the rows. Missing preferences fall back to the defaults given
		// here.
		YCQuery.getInstance().getItemService().getItemComments(item.getId(), sharedPreferences.getString("access_token", ""), sharedPreferences.getInt("user_id", 0), page, new GetCommentCallback(this, page != 1));
	}

	static class GetCommentCallback extends PageCallback<Comment> {
		private final WeakReference<ItemCommentListFragment> mFragment;
		private boolean more = false;

		public GetCommentCallback(ItemCommentListFragment fragment, boolean more) {
			super(Comment.class);
			mFragment = new WeakReference<ItemCommentListFragment>(fragment);
			this.more = more;
		}

		@Override
		public void success(Page<Comment> page) {
			ItemCommentListFragment fragment = mFragment.get();
			if (fragment == null) {
				return;
			}
			// Only a first-page result clears the rows; later pages are appended below them.
			if (!more) {
				fragment.commentAdapter.clear();
			}
			fragment.commentAdapter.addAll(page.getModelList());
			fragment.commentAdapter.notifyDataSetChanged();
			// With 3 total pages, page 3 marks the footer as having nothing more and page 2 leaves
			// it loadable. A response with 0 total pages for page 1 also counts as the last page.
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
			ItemCommentListFragment fragment = mFragment.get();
			if (fragment == null) {
				return;
			}
			fragment.closeRefreshUpdate();
			if (more) {
				fragment.loadMoreView.setTag(Constant.STATE_CANLOADMORE);
				Utils.setLoadMoreViewState(fragment.loadMoreView);
				// For example, a tap raises page from 2 to 3 and the request fails. Page goes back
				// to 2, so the next tap asks for 3 again.
				fragment.page --;
			} else {
				// If a first-page load fails, the footer stops offering more pages; a pull-down
				// refresh is then the way to retry.
				fragment.loadMoreView.setTag(Constant.STATE_NOMORE);
				Utils.setLoadMoreViewState(fragment.loadMoreView);
			}
			// The error toast needs a Context, so it is shown only while the fragment is attached.
			if (fragment.getActivity() != null) {
				Toast.makeText(fragment.getActivity(), error.getErrorDescription(), Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Stops the pull-down animation and stamps the current time as the last-update label; it is
	 * called on both success and failure.
	 */
	public void closeRefreshUpdate() {
		commentPDV.endUpdate(YesicityApplication.getFormatter().format(
				System.currentTimeMillis()));
	}
}
