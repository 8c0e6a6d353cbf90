/*
 * Shows a list of shops parsed from a JSON string in the arguments and opens ShopDetailFragment
 * for the shop that is tapped. The "type" argument chooses the model the JSON is parsed into: 0
 * for SpecialHouse and 1 for SpecialArt; any other value, or missing arguments, leaves shops null.
 * ShopController sorts the list before it reaches the adapter, and the inflated view is kept
 * across onCreateView calls.
 */
package com.android.yesicity.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.yesicity.R;
import com.android.yesicity.adapter.ShopAdapter;
import com.android.yesicity.controller.ShopController;
import com.android.yesicity.interfaces.ITalkToActivity;
import com.android.yesicity.model.Shop;
import com.android.yesicity.model.SpecialArt;
import com.android.yesicity.model.SpecialHouse;
import com.google.gson.Gson;

import java.util.List;

public class ShopForSpecialFragment extends BaseFragment {
	private View view;
	private ListView ycItemListView;
	private ShopAdapter shopAdapter;
	private List<Shop> shops;
	private Gson mGson;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mGson = new Gson();
		if(getArguments() != null){
			// getInt returns 0 when "type" is absent, so a missing type is parsed as SpecialHouse.
			int type = getArguments().getInt("type");
			if(type == 0){
				SpecialHouse specialHouse = mGson.fromJson(getArguments().getString("items"), SpecialHouse.class);
				// Gson returns null for a null JSON string, and shops then stays null.
				if(specialHouse != null)
				this.shops = specialHouse.shops;
			}else if(type == 1){
				SpecialArt specialArt = mGson.fromJson(getArguments().getString("items"), SpecialArt.class);
				if(specialArt != null)
				this.shops = specialArt.shops;
			}
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if(view == null){
			view = inflater.inflate(R.layout.special_item, container, false);
			((TextView)view.findViewById(R.id.item_title)).setText(R.string.shop);
			
			view.findViewById(R.id.nav_back).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					((ITalkToActivity)getActivity()).onNavBackClick();
				}
			});
			
			ycItemListView = (ListView)view.findViewById(R.id.item_sort_list);
			ycItemListView.setDivider(null);
			
			// The adapter holds the list returned by ShopController's sort, not the parsed list
			// itself.
			shopAdapter = new ShopAdapter(getActivity(), ShopController.getInstance().getSortedShops(shops));
			ycItemListView.setAdapter(shopAdapter);
			
			ycItemListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position,
						long id) {
					ShopDetailFragment shopDetailFragment = new ShopDetailFragment();
					Bundle bundle = new Bundle();
					// Subtracting the header count turns the list position into an adapter index;
					// this fragment adds no headers, so the count is zero here.
					bundle.putSerializable("shop", shopAdapter.getItem(position - ycItemListView.getHeaderViewsCount()));
					shopDetailFragment.setArguments(bundle);
					((ITalkToActivity)getActivity()).directToFragment(ShopForSpecialFragment.this, shopDetailFragment);					
				}
			});
		}else{
			// A kept view must be detached from its previous parent before it is returned again.
			ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeView(view);
            }
		}
		return view;
	}
}
