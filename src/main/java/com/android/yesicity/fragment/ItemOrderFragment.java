/*
 * Shows the signed-in user's item orders in a pull-to-refresh list, with a tap-to-load-more
 * footer, and opens an item's detail screen when a row is tapped. The view is built once and
 * reused across onCreateView calls. refreshAdapter fetches page 1 and the footer click fetches the
 * next page, both with the access token and user id from the application's shared preferences.
 * Each request gets a GetMyitemOrderCallback whose more flag decides whether the result replaces
 * or extends the adapter. The footer's tag holds the paging state, which the click handler checks
 * before sending another request.
 */
package com.android.yesicity.fragment;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.android.yesicity.R;
import com.android.yesicity.adapter.ItemOrderAdapter;
import com.android.yesicity.api.BaseCallback;
import com.android.yesicity.api.RestError;
import com.android.yesicity.api.YCQuery;
import com.android.yesicity.global.Constant;
import com.android.yesicity.global.Utils;
import com.android.yesicity.global.YesicityApplication;
import com.android.yesicity.interfaces.ITalkToActivity;
import com.android.yesicity.model.ItemOrder;
import com.android.yesicity.widget.PullDownView;

import java.lang.ref.WeakReference;
import java.util.List;

public class ItemOrderFragment extends BaseFragment {

  public SharedPreferences sharedPreferences;
  private View view;
  private PullDownView ycItemPDV;
  private View loadMoreView;
  private ListView itemListView;
  private ItemOrderAdapter itemAdapter;
  /**
   * 1-based number of the last requested page; refreshAdapter resets it to 1 and each load-more
   * request raises it first.
   */
  private int pageSort = 1;
  /**
   * Expected page size; it is only compared with each response's size to decide whether another
   * page may exist.
   */
  private int pageCount = 10;

  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // onCreate must run before onCreateView, because every request there reads the access token
    // and user id from these preferences.
    sharedPreferences = ((YesicityApplication) getActivity().getApplication()).sharedPreferences;
  }

  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Only the first call inflates and wires the view and sends a request; later calls return the
    // same view with its rows kept.
    if (view == null) {
      view = inflater.inflate(R.layout.item_order_list, container, false);

      ycItemPDV = (PullDownView) view.findViewById(R.id.item_pull_view);
      ycItemPDV.setUpdateHandle(new PullDownView.UpdateHandle() {

        @Override
        public void onUpdate() {
          refreshAdapter();
        }
      });

      // LoadMoreView
      loadMoreView = inflater.inflate(R.layout.load_more, null);
      loadMoreView.setOnClickListener(new View.OnClickListener() {

        public void onClick(View v) {
          // The tag is unboxed, so it must be set before the footer can be tapped; refreshAdapter
          // sets it during the first view creation.
          int state = (Integer) v.getTag();
          // Only the can-load-more state sends a request, so taps while loading or after the last
          // page do nothing and never double-request a page.
          if (state == Constant.STATE_CANLOADMORE) {
            loadMoreView.setTag(Constant.STATE_LOADING);
            Utils.setLoadMoreViewState(loadMoreView);
            // Raised before the request, e.g. from 1 to 2; the failure callback lowers it back.
            ++pageSort;
            YCQuery
                .getInstance()
                .getUserService()
                .getMyItemOrders(sharedPreferences.getString("access_token", ""),
                    sharedPreferences.getInt("user_id", 0), pageSort,
                    new GetMyitemOrderCallback(ItemOrderFragment.this, true));
          }
        }
      });

      itemListView = (ListView) view.findViewById(R.id.item_list);
      itemListView.setDivider(null);
      itemListView.addFooterView(loadMoreView);
      itemAdapter = new ItemOrderAdapter(getActivity(), this);
      itemListView.setAdapter(itemAdapter);
      itemListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
          ItemDetailFragment itemDetailFragment = new ItemDetailFragment();
          Bundle bundle = new Bundle();
          // The position is used directly as an adapter index, which holds because this list adds
          // no header views.
          bundle.putLong("item_id", itemAdapter.getItem(position).getItemId());
          itemDetailFragment.setArguments(bundle);
          ((ITalkToActivity) getActivity()).directToFragment(ItemOrderFragment.this,
              itemDetailFragment);
        }
      });

      // The first load runs here and sets the footer tag to loading before the user can tap it.
      refreshAdapter();
    } else {
      // A view can have only one parent, so the cached view is detached from its old container
      // before it is returned for reuse.
      ViewGroup parent = (ViewGroup) view.getParent();
      if (parent != null) {
        parent.removeView(view);
      }
    }
    return view;
  }

  /**
   * Reloads from page 1. It shows the loading footer, empties the list at once and requests with
   * more=false, so the callback replaces the rows. It runs on first view creation and on each
   * pull-down.
   */
  private void refreshAdapter() {
    loadMoreView.setTag(Constant.STATE_LOADING);
    Utils.setLoadMoreViewState(loadMoreView);
    itemAdapter.clearNow();
    itemAdapter.notifyDataSetChanged();
    // Reset here so that the next load-more asks for page 2.
    pageSort = 1;
    YCQuery
        .getInstance()
        .getUserService()
        .getMyItemOrders(sharedPreferences.getString("access_token", ""),
            sharedPreferences.getInt("user_id", 0), pageSort,
            new GetMyitemOrderCallback(ItemOrderFragment.this, false));
  }

  public void closeRefreshUpdate(PullDownView pullDownView) {
    // Ends the pull-down indicator and stamps it with the current time, using the application's
    // shared formatter.
    pullDownView.endUpdate(YesicityApplication.getFormatter().format(System.currentTimeMillis()));
  }

  /**
   * Handles one page response. The fragment is read through a weak reference, and each handler
   * returns early once that reference has been cleared.
   */
  public class GetMyitemOrderCallback extends BaseCallback<List<ItemOrder>> {

    private final WeakReference<ItemOrderFragment> mFragment;
    /**
     * True for load-more requests: success appends the page and failure rolls pageSort back. False
     * for page-1 requests.
     */
    private boolean more = false;

    public GetMyitemOrderCallback(ItemOrderFragment itemOrderFragment, boolean more) {
      mFragment = new WeakReference<ItemOrderFragment>(itemOrderFragment);
      this.more = more;
    }

    @Override
    public void success(List<ItemOrder> result) {
      ItemOrderFragment fragment = mFragment.get();
      if (fragment == null) {
        return;
      }
      // A first-page response replaces the list, and a load-more page is appended to it.
      if (!more) {
        fragment.itemAdapter.clear();
      }
      fragment.itemAdapter.addAll(result);
      fragment.itemAdapter.notifyDataSetChanged();
      // A page shorter than pageCount (10) is the last one and ends paging (3).
      fragment.loadMoreView.setTag(result.size() < fragment.pageCount ? Constant.STATE_NOMORE : Constant.STATE_CANLOADMORE);
      Utils.setLoadMoreViewState(fragment.loadMoreView);
      // The pull-down indicator is ended after both first-page and load-more responses.
      fragment.closeRefreshUpdate(fragment.ycItemPDV);
    }

    @Override
    public void failure(RestError error) {
      ItemOrderFragment fragment = mFragment.get();
      if (fragment == null) {
        return;
      }
      fragment.closeRefreshUpdate(fragment.ycItemPDV);
      // A failed load-more undoes its page++ so a tap retries the same page. A failed first page
      // ends paging (3), so only a pull refresh retries it.
      if (more) {
        fragment.pageSort--;
      }
      fragment.loadMoreView.setTag(more ? Constant.STATE_CANLOADMORE : Constant.STATE_NOMORE);
      Utils.setLoadMoreViewState(fragment.loadMoreView);
      // A null error, an empty description or a detached fragment ends the refresh without
      // showing a toast.
      if (error != null && !TextUtils.isEmpty(error.getErrorDescription())
          && fragment.getActivity() != null) {
        Toast.makeText(fragment.getActivity(), error.getErrorDescription(),
            Toast.LENGTH_SHORT).show();
      }
    }
  }
}
