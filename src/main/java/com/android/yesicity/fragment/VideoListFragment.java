/*
 * Shows the videos of one category in a list and opens a player screen for the tapped video.
 * onCreate reads the category id and name from the fragment arguments. The first onCreateView
 * inflates the layout, sets the title, wires the adapter and click handler, then starts the
 * network request. The request's callback appends the returned videos to the same adapter that the
 * list displays.
 */
package com.android.yesicity.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.yesicity.R;
import com.android.yesicity.VideoPalyerActivity;
import com.android.yesicity.adapter.VideoInfoAdapter;
import com.android.yesicity.api.BaseCallback;
import com.android.yesicity.api.RestError;
import com.android.yesicity.api.YCQuery;
import com.android.yesicity.model.VideoInfo;

import java.lang.ref.WeakReference;
import java.util.List;

public class VideoListFragment extends BaseFragment {
	private View view;
	private ListView videoList;
	private long id;
	private String categoryName;
	private VideoInfoAdapter mAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		// Bundle.getLong yields 0 when the key is absent, and getVideoList treats 0 as "no
		// category".
		id = bundle.getLong("category_id");
		categoryName = bundle.getString("category_name");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is kept across calls, so the inflation, listener setup and request happen only
		// on the first creation.
		if (view == null) {
			view = inflater.inflate(R.layout.category, container, false);
			if (!TextUtils.isEmpty(categoryName)) {
				((TextView) view.findViewById(R.id.title_txt))
						.setText(categoryName);
			} else {
				((TextView) view.findViewById(R.id.title_txt))
						.setText(R.string.video);
			}

			view.findViewById(R.id.cancel_text).setVisibility(View.GONE);
			videoList = (ListView) view.findViewById(R.id.trade_list);
			mAdapter = new VideoInfoAdapter(getActivity());
			videoList.setAdapter(mAdapter);
			videoList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					Intent i = new Intent(getActivity(),
							VideoPalyerActivity.class);
					// Both extras come from the adapter item at the tapped position.
					i.putExtra("video_id", mAdapter.getItem(position).id);
					i.putExtra("video_thumb", mAdapter.getItem(position).image);
					getActivity().startActivity(i);
				}
			});
			getVideoList();
		} else {
			// Reuse the cached view: detach it from its old parent first
			ViewGroup parent = (ViewGroup) view.getParent();
			if (parent != null) {
				parent.removeView(view);
			}
		}
		return view;
	}

	private void getVideoList() {
		// With an id of 0 no request is sent and the list stays empty.
		if (id != 0L) {
			YCQuery.getInstance().getVideoService()
					.getVideoList(id, new GetVideoListCallback(this));
		}
	}

	static class GetVideoListCallback extends BaseCallback<List<VideoInfo>> {
		private WeakReference<VideoListFragment> mFragment;

		public GetVideoListCallback(VideoListFragment fragment) {
			// A weak reference keeps a pending request from holding the fragment in memory; if the
			// fragment is collected, success drops the result.
			mFragment = new WeakReference<>(fragment);
		}

		@Override
		public void success(List<VideoInfo> result) {
			VideoListFragment fragment = mFragment.get();
			if (fragment == null) {
				return;
			}
			// Results are added after any items already present rather than replacing them.
			fragment.mAdapter.addAll(result);
			fragment.mAdapter.notifyDataSetChanged();

		}

		@Override
		public void failure(RestError error) {
		}

	}

}
