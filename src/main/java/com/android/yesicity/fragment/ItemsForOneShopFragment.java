/*
 * Lists the items of one shop, whose id comes from the "id" argument, as rows of two in a
 * pull-to-refresh list with a back button. The first load in onCreateView and each pull-down send
 * the same getShopItems request with the stored access token and user id. GetItemsCallback pairs
 * the result through convertData, replaces the adapter contents and ends the refresh indicator.
 * The view is created once and reused on later onCreateView calls.
 */
package com.android.yesicity.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.android.yesicity.R;
import com.android.yesicity.adapter.ItemsNavAdapter;
import com.android.yesicity.api.BaseCallback;
import com.android.yesicity.api.RestError;
import com.android.yesicity.api.YCQuery;
import com.android.yesicity.global.YesicityApplication;
import com.android.yesicity.interfaces.ITalkToActivity;
import com.android.yesicity.model.YCItem;
import com.android.yesicity.widget.PullDownView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ItemsForOneShopFragment extends BaseFragment {

  private long shopId;

  private View view;
  private ImageView navBackImageView;
  private ListView itemsListView;
  private PullDownView itemsPDV;
  private ItemsNavAdapter itemsAdapter;

  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Requires arguments to be set; a missing "id" key reads as 0.
    shopId = getArguments().getLong("id");
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // The view is wired and loaded only once; later calls detach and return the cached view.
    if (view == null) {
      view = inflater.inflate(R.layout.item_for_one_shop, container, false);
      navBackImageView = (ImageView) view.findViewById(R.id.nav_back);
      navBackImageView.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View v) {
          ((ITalkToActivity) getActivity()).onNavBackClick();
        }
      });

      itemsPDV = (PullDownView) view.findViewById(R.id.item_pd_list);
      itemsPDV.setUpdateHandle(new PullDownView.UpdateHandle() {

        @Override
        public void onUpdate() {
          YCQuery.getInstance().getShopService()
              .getShopItems(shopId, sharedPreferences.getString("access_token", ""),
                  sharedPreferences.getInt("user_id", 0), new GetItemsCallback(ItemsForOneShopFragment.this));
        }
      });
      // Shows the current time as the update date before any refresh has happened.
      itemsPDV.setUpdateDate(YesicityApplication.getFormatter().format(
          System.currentTimeMillis()));

      itemsListView = (ListView) view.findViewById(R.id.item_list);
      itemsListView.setDivider(null);
      itemsAdapter = new ItemsNavAdapter(getActivity(), this);
      itemsListView.setAdapter(itemsAdapter);

      itemsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

        // Row taps are accepted but do nothing; each row holds two items.
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        }
      });

      // Initial load, sent only when the view is first built.
      YCQuery
          .getInstance()
          .getShopService()
          .getShopItems(shopId, sharedPreferences.getString("access_token", ""),
              sharedPreferences.getInt("user_id", 0), new GetItemsCallback(ItemsForOneShopFragment.this));

    } else {
      ViewGroup parent = (ViewGroup) view.getParent();
      if (parent != null) {
        parent.removeView(view);
      }
    }
    return view;
  }

  /**
   * Groups the list into consecutive pairs for two-item rows. A list of 5 gives ceil(2.5)=3 rows:
   * [0,1], [2,3], [4]. An empty list gives no rows. Each pair is copied into its own list, not
   * kept as a subList view.
   */
  static List<List<YCItem>> convertData(List<YCItem> list) {
    List<List<YCItem>> convertList = new ArrayList<List<YCItem>>();
    int j = 0;
    double row = list.size() / 2.0;
    int size = list.size();
    for (int i = 0; i < Math.ceil(row); i++) {
      List<YCItem> temp = new ArrayList<YCItem>(2);
      // The end index is clamped to size, so the last row of an odd-length list holds a single
      // item.
      temp.addAll(list.subList(j, (j + 2) < size ? (j + 2) : size));
      convertList.add(temp);
      j += 2;
    }
    return convertList;
  }

  /**
   * A static class holds the fragment only through the weak reference, so a pending request does
   * not keep a closed screen alive.
   */
  static class GetItemsCallback extends BaseCallback<List<YCItem>> {
    private final WeakReference<ItemsForOneShopFragment> mFragment;

    public GetItemsCallback(ItemsForOneShopFragment fragment) {
      mFragment = new WeakReference<ItemsForOneShopFragment>(fragment);
    }

    @Override
    public void success(List<YCItem> response) {
      ItemsForOneShopFragment fragment = mFragment.get();
      if (fragment == null) {
        return;
      }
      // Clearing first makes every response, from the first load or a refresh, replace the earlier
      // rows.
      fragment.itemsAdapter.clear();
      List<List<YCItem>> data = convertData(response);
      fragment.itemsAdapter.addAll(data);
      fragment.itemsAdapter.notifyDataSetChanged();
      fragment.closeRefreshUpdate();
    }

    @Override
    public void failure(RestError error) {
      ItemsForOneShopFragment fragment = mFragment.get();
      if (fragment == null) {
        return;
      }
      fragment.closeRefreshUpdate();
      // A toast needs a context, so it is skipped when the fragment is no longer attached to an
      // activity.
      if (fragment.getActivity() != null) {
        Toast.makeText(fragment.getActivity(),
            error.getErrorDescription(), Toast.LENGTH_SHORT)
            .show();
      }
    }
  }

  /**
   * Stops the pull-down indicator with the current formatted time; it is called on both success
   * and failure.
   */
  public void closeRefreshUpdate() {
    itemsPDV.endUpdate(YesicityApplication.getFormatter().format(
        System.currentTimeMillis()));
  }
}
