/*
 * Lists video categories fetched from the server and opens a video list for the tapped category.
 * The view and its adapter are built once and the fetch runs only during that first build; later
 * onCreateView calls detach and return the cached view with its loaded items. The result arrives
 * through a callback that holds the fragment weakly and fills the adapter.
 */
package com.android.yesicity.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.android.yesicity.R;
import com.android.yesicity.adapter.VideoCategoryAdapter;
import com.android.yesicity.api.BaseCallback;
import com.android.yesicity.api.RestError;
import com.android.yesicity.api.YCQuery;
import com.android.yesicity.interfaces.ITalkToActivity;
import com.android.yesicity.model.VideoCategory;

import java.lang.ref.WeakReference;
import java.util.List;

public class VideoCategoryListFragment extends BaseFragment {
	
	private View view;
	private ListView categoryList;
	private VideoCategoryAdapter mAdapter;

    public View onCreateView(LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState) {
		if (view == null) {
			view = inflater.inflate(R.layout.category, container, false);
			// The shared category layout has a cancel text that this screen hides.
			view.findViewById(R.id.cancel_text).setVisibility(View.GONE);
			
			categoryList = (ListView)view.findViewById(R.id.trade_list);
			
			mAdapter = new VideoCategoryAdapter(getActivity());
			categoryList.setAdapter(mAdapter);
			categoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					VideoListFragment videoListFragment = new VideoListFragment();
					Bundle bundle = new Bundle();
					// The list has no header, so position indexes the adapter directly; the
					// category's id and name go to the video list.
					bundle.putLong("category_id", mAdapter.getItem(position).id);
					bundle.putString("category_name", mAdapter.getItem(position).name);
					videoListFragment.setArguments(bundle);
					((ITalkToActivity)getActivity()).directToFragment(VideoCategoryListFragment.this, videoListFragment);
				}
		    	
		    });
			// Runs only on the first build, so returning to this screen does not fetch again.
			getcategories();
		} else {
			ViewGroup vg = (ViewGroup) view.getParent();
            if (vg != null) {
            	vg.removeView(view);
            }
		}
		return view;
    }
    
    private void getcategories() {
		YCQuery.getInstance().getVideoService().getVideoCategories(new GetVideoCategoryCallback(VideoCategoryListFragment.this));
    }
	
	static class GetVideoCategoryCallback extends BaseCallback<List<VideoCategory>> {

		private final WeakReference<VideoCategoryListFragment> mFragment;
		
		public GetVideoCategoryCallback(VideoCategoryListFragment fragment) {
			mFragment = new WeakReference<VideoCategoryListFragment>(fragment);
		}
		
		@Override
		public void success(List<VideoCategory> result) {
			VideoCategoryListFragment fragment = mFragment.get();
			if (fragment == null) {
				return;
			}
			// Appends to whatever the adapter already holds.
			fragment.mAdapter.addAll(result);
			fragment.mAdapter.notifyDataSetChanged();
		}
		@Override
		public void failure(RestError error) {
			VideoCategoryListFragment fragment = mFragment.get();
			if (fragment == null || fragment.getActivity() == null) {
				return;
			}
			// A toast appears only when the error has a description; otherwise a failure is silent
			// and the list stays empty.
			if (error != null && !TextUtils.isEmpty(error.getErrorDescription())) {
				Toast.makeText(fragment.getActivity(), error.getErrorDescription(), Toast.LENGTH_SHORT).show();
			}
		}
	}
}
