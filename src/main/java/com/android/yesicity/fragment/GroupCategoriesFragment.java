/*
 * Shows the group categories fetched from the group service as a list and turns a tap into a group
 * search. GetCategoryCallback delivers the categories asynchronously and fills the adapter.
 * Selecting a category unwinds the back stack to its first state and asks MainActivity to search
 * groups in that category.
 */
package com.android.yesicity.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.yesicity.MainActivity;
import com.android.yesicity.R;
import com.android.yesicity.adapter.DefualtCategoryAdapter;
import com.android.yesicity.api.BaseCallback;
import com.android.yesicity.api.RestError;
import com.android.yesicity.api.YCQuery;
import com.android.yesicity.interfaces.ITalkToActivity;
import com.android.yesicity.model.Category;

import java.lang.ref.WeakReference;
import java.util.List;

public class GroupCategoriesFragment extends BaseFragment{
    private View view;
    private ListView categoryListView;
    private DefualtCategoryAdapter adapter;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated once and reused. Later calls detach the cached view from its
        // previous parent, because a view can be attached to only one parent.
        if (view == null) {
            view = inflater.inflate(R.layout.category, container, false);
            TextView cancel = (TextView) view.findViewById(R.id.cancel_text);
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                   ((ITalkToActivity) getActivity()).onNavBackClick();
                }
            });
            categoryListView = (ListView) view.findViewById(R.id.trade_list);
            adapter = new DefualtCategoryAdapter(getActivity());
            categoryListView.setAdapter(adapter);
            categoryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				// Returning to first_stack_state before the search puts the results above the
				// first screen rather than above this picker. The search receives the category id
				// and name, with null as its second argument.
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					((ITalkToActivity) getActivity()).backToState("first_stack_state");
					((MainActivity)getActivity()).searchGroupByid(adapter.getItem(position).getId(), null, adapter.getItem(position).getName());
				}
            });
            // Categories are requested only on first inflation, so a reused view keeps its filled
            // adapter.
            getCategories();
        } else {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeView(view);
            }
        }
        return view;
    }
    private void getCategories() {
        YCQuery.getInstance().getGroupService().getGroupCategories(new GetCategoryCallback(this));
    }
	public class GetCategoryCallback extends BaseCallback<List<Category>>{
		private final WeakReference<GroupCategoriesFragment> mFragment;
		public GetCategoryCallback(GroupCategoriesFragment fragment){
			mFragment = new WeakReference<GroupCategoriesFragment>(fragment);
		}
		@Override
		public void success(List<Category> result) {
			GroupCategoriesFragment fragment = mFragment.get();
			// A collected or detached fragment is ignored, since getString and Toast need an
			// attached activity.
			if (fragment == null || fragment.getActivity() == null) {
				return;
			}
			// A synthetic "all" entry with id -1 is added before the server results. It therefore
			// sits at position 0, and -1 is the id that reaches searchGroupByid when it is picked.
			Category category = new Category();
			category.setId(-1L);
			category.setName(fragment.getString(R.string.group_all));
			fragment.adapter.add(category);
			fragment.adapter.addAll(result);
			fragment.adapter.notifyDataSetChanged();
		}

		@Override
		public void failure(RestError error) {
			GroupCategoriesFragment fragment = mFragment.get();
			if (fragment == null || fragment.getActivity() == null) {
				return;
			}
			  Toast.makeText(fragment.getActivity(), error.getErrorDescription(), Toast.LENGTH_SHORT).show();
		}
		
	}
}
