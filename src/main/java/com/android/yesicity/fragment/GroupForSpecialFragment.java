/*
 * Lists the groups that belong to a special feature and opens a group's topics when one is tapped.
 * onCreate decodes the groups from a JSON string argument, and onCreateView hands them to a
 * GroupAdapter on first inflation.
 */
package com.android.yesicity.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.yesicity.R;
import com.android.yesicity.adapter.GroupAdapter;
import com.android.yesicity.interfaces.ITalkToActivity;
import com.android.yesicity.model.Group;
import com.android.yesicity.model.SpecialArt;
import com.android.yesicity.model.SpecialHouse;
import com.google.gson.Gson;

import java.util.List;

public class GroupForSpecialFragment extends BaseFragment {
    private View view;
    private ListView ycItemListView;
    private List<Group> groups;
    private GroupAdapter groupAdapter;
    private Gson mGson;
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mGson = new Gson();
        // The "type" argument selects the JSON shape: 0 parses "items" as SpecialHouse and 1
        // parses it as SpecialArt. For any other type, or when no arguments are set, groups stays
        // null.
        if (null != getArguments()) {
        	int type = getArguments().getInt("type");
        	if(type == 0){
        		SpecialHouse specialHouse = mGson.fromJson(getArguments().getString("items"), SpecialHouse.class);
        		// Gson returns null for a null input string, so a missing "items" argument leaves
        		// groups unset.
        		if(null != specialHouse){
        			groups = specialHouse.groups;
        		}
        	}else if(type == 1){
        		SpecialArt specialArt = mGson.fromJson(getArguments().getString("items"), SpecialArt.class);
        		if(null != specialArt){
        			groups = specialArt.groups;
        		}
        	}
        } 
    }
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated once and cached; the else branch detaches the cached view from its
        // old parent before it is returned again.
        if (view == null) {
            view = inflater.inflate(R.layout.special_item, container, false);
            ((TextView) view.findViewById(R.id.item_title)).setText(R.string.group);
            view.findViewById(R.id.nav_back).setOnClickListener(
                    new View.OnClickListener() {
                        public void onClick(View v) {
                            ((ITalkToActivity) getActivity()).onNavBackClick();
                        }
                    });
            ycItemListView = (ListView) view.findViewById(R.id.item_sort_list);
            // Setting the divider to null removes the separators between group rows.
            ycItemListView.setDivider(null);
            groupAdapter = new GroupAdapter(getActivity());
            groupAdapter.addAll(groups);
            ycItemListView.setAdapter(groupAdapter);      
            ycItemListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
		            // The tapped group is passed to GroupTopicsFragment as a Serializable under
		            // "group", and the activity performs the fragment transition with this
		            // fragment as the origin.
		            GroupTopicsFragment groupTopicsFragment = new GroupTopicsFragment();
		            Bundle bundle = new Bundle();
		            bundle.putSerializable("group", groupAdapter.getItem(position));
		            groupTopicsFragment.setArguments(bundle);
		            ((ITalkToActivity) getActivity()).directToFragment(GroupForSpecialFragment.this, groupTopicsFragment);
				}
            });
        } else {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeView(view);
            }
        }
        return view;
    }
}
