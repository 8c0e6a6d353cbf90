/*
 * Shows a fixed list of items passed in as JSON through the arguments, with a title and back
 * button, and opens an item's detail screen on tap. onCreate parses the "items" string as a
 * SpecialHouse when "type" is 0, or as a SpecialArt when it is 1, and keeps its items list.
 * onCreateView builds the view once, fills the adapter from that list and reuses the view
 * afterwards.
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
import com.android.yesicity.adapter.ItemsSearchAdapter;
import com.android.yesicity.interfaces.ITalkToActivity;
import com.android.yesicity.model.SpecialArt;
import com.android.yesicity.model.SpecialHouse;
import com.android.yesicity.model.YCItemSearch;
import com.google.gson.Gson;

import java.util.List;

public class ItemsForSpecialFragment extends BaseFragment {

  private View view;

  private Gson mGson;

  private ListView ycItemListView;
  private ItemsSearchAdapter itemsSortAdapter;

  private List<YCItemSearch> items;

  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    mGson = new Gson();
    if (getArguments() != null) {
      // A missing "type" reads as 0 and is treated as a house special; any value other than 0 or 1
      // leaves items null.
      int type = getArguments().getInt("type");
      if (type == 0) {
        SpecialHouse specialHouse =
            mGson.fromJson(getArguments().getString("items"), SpecialHouse.class);
        if (specialHouse != null) {
          items = specialHouse.items;
        }
      } else if (type == 1) {
        SpecialArt specialArt =
            mGson.fromJson(getArguments().getString("items"), SpecialArt.class);
        if (specialArt != null) {
          items = specialArt.items;
        }
      }
    }
  }

  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    if (view == null) {
      view = inflater.inflate(R.layout.special_item, container, false);
      TextView propertyTextView = (TextView) view.findViewById(R.id.item_title);
      // init title
      propertyTextView.setText(R.string.product);
      
      view.findViewById(R.id.nav_back).setOnClickListener(new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
          ((ITalkToActivity) getActivity()).onNavBackClick();
        }
      });

      ycItemListView = (ListView) view.findViewById(R.id.item_sort_list);
      ycItemListView.setDivider(null);

      itemsSortAdapter = new ItemsSearchAdapter(getActivity());
      // The adapter is filled only once, when the view is first built, from the list parsed in
      // onCreate.
      itemsSortAdapter.addAll(items);
      ycItemListView.setAdapter(itemsSortAdapter);
      ycItemListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
          // Subtracting the header count maps a list position to an adapter index; with no headers
          // the position is used unchanged.
          YCItemSearch ycItem = itemsSortAdapter.getItem(position
              - ycItemListView.getHeaderViewsCount());

          ItemDetailFragment itemDetailFragment = new ItemDetailFragment();

          Bundle bundle = new Bundle();
          // Passes the whole item object under "item", while the order list passes only an
          // "item_id".
          bundle.putSerializable("item", ycItem);
          itemDetailFragment.setArguments(bundle);

          ((ITalkToActivity) getActivity()).directToFragment(ItemsForSpecialFragment.this,
              itemDetailFragment);
        }
      });
    } else {
      // Detaches the cached view from its previous container so it can be attached again.
      ViewGroup parent = (ViewGroup) view.getParent();
      if (parent != null) {
        parent.removeView(view);
      }
    }
    return view;
  }


}
