/*
 * Lists the signed-in user's mailing addresses page by page and, in choose mode, lets the user
 * pick one and continue to MyCartActivity. onCreateView builds the list once, wires
 * pull-to-refresh, a load-more footer and item clicks, then calls refresh for page 1. Every
 * request goes through GetMyMailAddressesCallback, whose more flag decides whether results replace
 * or extend the adapter, and which tags the footer by whether another page exists. The page field
 * is shared: refresh paths reset it to 1, the footer increments it before a request, and the
 * callback rolls it back on failure. Outside choose mode, tapping an item or the new-address view
 * opens MailAddressEditFragment.
 */
package com.android.yesicity.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.yesicity.MyCartActivity;
import com.android.yesicity.R;
import com.android.yesicity.adapter.MailingAddressAdapter;
import com.android.yesicity.api.PageCallback;
import com.android.yesicity.api.RestError;
import com.android.yesicity.api.UserService;
import com.android.yesicity.api.YCQuery;
import com.android.yesicity.global.Constant;
import com.android.yesicity.global.Utils;
import com.android.yesicity.global.YesicityApplication;
import com.android.yesicity.interfaces.ITalkToActivity;
import com.android.yesicity.model.BuyInfo;
import com.android.yesicity.model.MailingAddress;
import com.android.yesicity.model.Page;
import com.android.yesicity.widget.PullDownView;

import java.lang.ref.WeakReference;

public class MailingAddressFragment extends BaseFragment implements View.OnClickListener {

	private View view;
	private ImageView navbackImageView;
	private View newAddressTextView;
	private MailingAddressAdapter mailingAddressAdapter;
	private PullDownView mailingAddressPDV;
	private ListView mailingAddressListView;
	/**
	 * Purchase data passed on to MyCartActivity unchanged; null when the arguments carry none.
	 */
	private BuyInfo buyInfo;
	private RelativeLayout nextLayout;
	/**
	 * Set on item taps in choose mode; the next button reads the adapter's selected position
	 * rather than this field.
	 */
	private MailingAddress selectedAddress;
	
	// Tag states: 1 = ready to load more, 2 = loading, 3 = nothing more to load
	private View loadMoreView;

	/**
	 * Number of the last requested page: reset to 1 by refreshes and pre-incremented by the
	 * footer.
	 */
	private int page = 1;
	private int pageSize = 10;
	/**
	 * From the chooseMode argument; it toggles the next button, the back arrow, the adapter's mode
	 * and what an item tap does.
	 */
	private boolean isChooseView = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		// Without arguments the fragment stays in browse mode with no buyInfo.
		if(bundle!=null){
			if(bundle.getSerializable("buyInfo") instanceof BuyInfo){
				buyInfo = (BuyInfo) bundle.getSerializable("buyInfo");
			}
			isChooseView = bundle.getBoolean("chooseMode", false);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Built once and reused; a later call detaches the saved view from its previous parent
		// before returning it.
		if (view == null) {
			view = inflater.inflate(R.layout.address_list, container, false);
			navbackImageView = (ImageView) view.findViewById(R.id.nav_back);
			navbackImageView.setOnClickListener(this);
			newAddressTextView = view.findViewById(R.id.new_user_address);
			newAddressTextView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MailAddressEditFragment fragment = new MailAddressEditFragment();
					Bundle bundle = new Bundle();
					// A null address makes the edit screen treat the form as a new address.
					bundle.putSerializable("mailingAddress", null);
					fragment.setArguments(bundle);
					((ITalkToActivity)getActivity()).directToFragment(MailingAddressFragment.this, fragment);
				}
			});
			
			nextLayout = (RelativeLayout) view.findViewById(R.id.next_layout);
			nextLayout.setOnClickListener(this);
			
			mailingAddressPDV = (PullDownView) view.findViewById(R.id.address_pd_list);
			
			// Pull-down reloads from page 1 and replaces the list (more is false); a missing token
			// defaults to an empty string and the user id to 0.
			mailingAddressPDV.setUpdateHandle(new PullDownView.UpdateHandle() {
				@Override
				public void onUpdate() {
					page = 1;
					UserService userService = YCQuery.getInstance().getUserService();
					userService.getMyAddresses(sharedPreferences.getString("access_token", ""), sharedPreferences.getInt("user_id", 0),
							page, pageSize, new GetMyMailAddressesCallback(MailingAddressFragment.this, false));
				}
			});

			mailingAddressPDV.setUpdateDate(YesicityApplication.getFormatter().format(System.currentTimeMillis()));
			mailingAddressListView = (ListView) view.findViewById(R.id.address_list);
			loadMoreView = inflater.inflate(R.layout.load_more, null);
			loadMoreView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Only a footer tagged as able to load more starts a request, and the tag is
					// switched to loading first so further taps are ignored while waiting. ++page
					// asks for the next page, e.g. 2 after the first load; the callback undoes the
					// increment if the request fails.
					if((Integer)v.getTag()==Constant.STATE_CANLOADMORE){
						loadMoreView.setTag(Constant.STATE_LOADING);
						Utils.setLoadMoreViewState(loadMoreView);
						UserService userService = YCQuery.getInstance().getUserService();
						userService.getMyAddresses(sharedPreferences.getString("access_token", ""), sharedPreferences.getInt("user_id", 0),
								++page, pageSize, new GetMyMailAddressesCallback(MailingAddressFragment.this, true));
					}
				}
			});
			// Added before setAdapter, which older ListView versions require for footers to
			// appear.
			mailingAddressListView.addFooterView(loadMoreView);
			mailingAddressAdapter = new MailingAddressAdapter(getActivity());
			mailingAddressAdapter.setChooseMode(isChooseView);
			// Selection starts at the first row, so pressing next without tapping an item uses the
			// first address.
			mailingAddressAdapter.setSelectedPosition(0);
			mailingAddressListView.setAdapter(mailingAddressAdapter);
			mailingAddressListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					MailingAddress address = mailingAddressAdapter.getItem(position);
					if(!isChooseView){
						MailAddressEditFragment fragment = new MailAddressEditFragment();
						Bundle bundle = new Bundle();
						bundle.putSerializable("mailingAddress", address);
						fragment.setArguments(bundle);
						((ITalkToActivity)getActivity()).directToFragment(MailingAddressFragment.this, fragment);
					}else{
						selectedAddress = address;
						mailingAddressAdapter.setSelectedPosition(position);
						mailingAddressAdapter.notifyDataSetChanged();
					}
				}
			});
			
			// The footer shows loading until the first page's callback tags it as load-more or
			// no-more.
			loadMoreView.setTag(Constant.STATE_LOADING);
			Utils.setLoadMoreViewState(loadMoreView);
			refreshView();
			refresh();
		} else {
			ViewGroup parent = (ViewGroup) view.getParent();
			if (parent != null) {
				parent.removeView(view);
			}
		}
		return view;
	}
	
	/**
	 * The next button and back arrow are shown only in choose mode and hidden when merely
	 * browsing.
	 */
	private void refreshView(){
		if(isChooseView){
			nextLayout.setVisibility(View.VISIBLE);
			navbackImageView.setVisibility(View.VISIBLE);
		}else{
			nextLayout.setVisibility(View.GONE);
			navbackImageView.setVisibility(View.GONE);
		}
	}

	/**
	 * Resets paging and requests page 1 with more set to false, so the results replace the current
	 * rows.
	 */
	public void refresh() {
		page = 1;
		UserService userService = YCQuery.getInstance().getUserService();
		userService.getMyAddresses(sharedPreferences.getString("access_token", ""), sharedPreferences.getInt("user_id", 0),
				1, pageSize, new GetMyMailAddressesCallback(this, false));
	}

	/**
	 * Ends the pull-down indicator and stamps it with the current time; called on both success and
	 * failure.
	 */
	public void closeRefreshUpdate() {
		mailingAddressPDV.endUpdate(YesicityApplication.getFormatter().format(System.currentTimeMillis()));
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.nav_back:
			((ITalkToActivity)getActivity()).onNavBackClick();
			break;
		case R.id.next_layout:
			// An empty list has nothing to send, so a toast is shown instead; otherwise the
			// adapter's selected row, reset to 0 after each refresh with results, is passed as
			// addr together with buyInfo.
			if(mailingAddressAdapter.getCount()==0){
				Toast.makeText(getActivity(), "请选择一个收货地址", Toast.LENGTH_SHORT).show();
			}else{
				Intent intent = new Intent(getActivity(),MyCartActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("addr",mailingAddressAdapter.getItem(mailingAddressAdapter.getSelectedPosition()));
				bundle.putSerializable("buy_info", buyInfo);
				intent.putExtras(bundle);
				startActivity(intent);
			}
			break;
		}
	}


	/**
	 * Holds the fragment weakly so a slow request does not keep it in memory; more is true only
	 * for footer loads.
	 */
	static class GetMyMailAddressesCallback extends PageCallback<MailingAddress> {
		private boolean more = false;
		private final WeakReference<MailingAddressFragment> mFragment;

		public GetMyMailAddressesCallback(MailingAddressFragment fragment, boolean more) {
			super(MailingAddress.class);
			this.mFragment = new WeakReference<MailingAddressFragment>(fragment);
			this.more = more;
		}

		@Override
		public void success(Page<MailingAddress> response) {
			// Refreshes clear the old rows before adding the new page, while footer loads append
			// to them.
			if (!more) {
				mFragment.get().mailingAddressAdapter.clear();
			}
			mFragment.get().mailingAddressAdapter.addAll(response.getModelList());
			mFragment.get().mailingAddressAdapter.notifyDataSetChanged();
			
			// After a refresh with results the selection goes back to the first row, so no
			// position from an earlier list is kept.
			if(!more && mFragment.get().mailingAddressAdapter.getCount()>0){
				mFragment.get().mailingAddressAdapter.setSelectedPosition(0);
			}
			
			// The response's page numbers decide the footer: page 3 of 3 means no more, page 2 of
			// 3 re-enables load more, and a total of 0 with page 1 also counts as no more.
			if (response.getTotalPages() <= response.getPage()) {
				mFragment.get().loadMoreView.setTag(Constant.STATE_NOMORE);
				Utils.setLoadMoreViewState(mFragment.get().loadMoreView);
			} else {
				mFragment.get().loadMoreView.setTag(Constant.STATE_CANLOADMORE);
				Utils.setLoadMoreViewState(mFragment.get().loadMoreView);
			}
			mFragment.get().closeRefreshUpdate();
		}

		@Override
		public void failure(RestError restError) {
			mFragment.get().closeRefreshUpdate();
			// A failed footer load undoes the ++page, e.g. page goes from 2 back to 1, and
			// re-enables the footer so the next tap retries the same page; a failed refresh tags
			// the footer as no-more.
			if (more) {
				--mFragment.get().page;
				mFragment.get().loadMoreView.setTag(Constant.STATE_CANLOADMORE);
				Utils.setLoadMoreViewState(mFragment.get().loadMoreView);
			} else {
				mFragment.get().loadMoreView.setTag(Constant.STATE_NOMORE);
				Utils.setLoadMoreViewState(mFragment.get().loadMoreView);
			}
			Toast.makeText(mFragment.get().getActivity(), restError.getErrorDescription(), Toast.LENGTH_SHORT).show();
		}
	}
}
