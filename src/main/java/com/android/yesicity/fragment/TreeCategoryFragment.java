/*
 * Lets the user walk down a category tree one level at a time inside a single list, then hands the
 * chosen leaf to the main activity. getCategories fetches the whole flat category list once. The
 * callback stores that list and shows the entries whose parentId is 0. Each tap filters the stored
 * list for the children of the tapped id and either shows them in place or, if there are none,
 * switches to that category's items.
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
import com.android.yesicity.adapter.TreeCategoryAdapter;
import com.android.yesicity.api.BaseCallback;
import com.android.yesicity.api.RestError;
import com.android.yesicity.api.YCQuery;
import com.android.yesicity.interfaces.ITalkToActivity;
import com.android.yesicity.model.Category;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class TreeCategoryFragment extends BaseFragment {

    private View view;

    private ListView tradeListView;
    private TreeCategoryAdapter categoryAdapter;

    /**
     * Flat list of every category fetched from the server. The tree is derived from it only
     * through parentId, and only the fetch callback fills it.
     */
    private List<Category> categories = new ArrayList<Category>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        if (view == null) {
            view = inflater.inflate(R.layout.category, container, false);

            TextView cancel = (TextView) view.findViewById(R.id.cancel_text);
            cancel.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    ((ITalkToActivity)getActivity()).onNavBackClick();
                }
            });

            tradeListView = (ListView) view.findViewById(R.id.trade_list);
            categoryAdapter = new TreeCategoryAdapter(getActivity());
            tradeListView.setAdapter(categoryAdapter);
            tradeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                
                @Override
                public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                    categoryAdapter.getItem(position).getItemsCount();
                    getChildCategories(categoryAdapter.getItem(position).getId());
                    
                }
            });
            
            getCategories();
        } else {
            ViewGroup parent = (ViewGroup) view.getParent();
            if(parent != null) {
                parent.removeView(view);
            }
        }
        
        return view;
    }

    /**
     * Scans the whole flat list for entries whose parentId equals id. For example, tapping id 5
     * shows every category with parentId 5, and tapping one with no children ends the walk.
     */
    protected void getChildCategories(long id) {
        List<Category> chidren = new ArrayList<Category>();
        for (int i = 0; i < categories.size(); i++) {
            if (id == categories.get(i).getParentId()) {
                chidren.add(categories.get(i));
            }
        }

        // No children means the tapped category is a leaf. The back stack is returned to
        // "first_stack_state" before MainActivity is asked to list that category's items.
        if (chidren == null || chidren.size() <= 0) {
            // Leaf category: go back to the first stack and show its items
            ((ITalkToActivity)getActivity()).backToState("first_stack_state");
            ((MainActivity)getActivity()).switchItemListTCategory(id);
        } else {
            categoryAdapter.clear();
            categoryAdapter.addAll(chidren);
            categoryAdapter.notifyDataSetChanged();
        }
    }

    private void getCategories() {
        YCQuery.getInstance().getItemService().getCategories(new GetCategoriesCallback(this));
    }

    /**
     * This is an inner class, so it writes categories through the enclosing fragment and its
     * failure Toast uses that fragment's getActivity(); the adapter is reached through the weak
     * reference.
     */
    public class GetCategoriesCallback extends BaseCallback<List<Category>> {

        private WeakReference<TreeCategoryFragment> mFragment;

        public GetCategoriesCallback(TreeCategoryFragment fragment) {
            mFragment = new WeakReference<TreeCategoryFragment>(fragment);
        }

        @Override
        public void success(List<Category> result) {
            TreeCategoryFragment.this.categories.clear();
            TreeCategoryFragment.this.categories.addAll(result);

            List<Category> chidren = new ArrayList<Category>();
            for (int i = 0; i < categories.size(); i++) {
                // A parentId of 0 marks a top-level category, which forms the first level shown.
                if (0 == categories.get(i).getParentId()) {
                    chidren.add(categories.get(i));
                }
            }

            mFragment.get().categoryAdapter.clear();
            mFragment.get().categoryAdapter.addAll(chidren);
            mFragment.get().categoryAdapter.notifyDataSetChanged();
            
        }

        @Override
        public void failure(RestError error) {
            if (getActivity() != null) {
                Toast.makeText(getActivity(), error.getErrorDescription(), Toast.LENGTH_SHORT).show();
            }
        }

    }
}
