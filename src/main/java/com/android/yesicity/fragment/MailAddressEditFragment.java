/*
 * Shows a form for creating or editing one mailing address and sends it to the user-addresses
 * service. onCreate takes the address from the arguments, onCreateView builds the form once and
 * fills it through refreshView, and onClick routes the back, delete and submit taps. submit first
 * runs isValidateForSubmit, which copies the trimmed fields into mailingAddress (creating it if
 * absent) before the request parameters are read from it. An address counts as new when it is null
 * or its id is 0; this picks the add or edit call and hides delete. AddressCallback reports
 * success to the hosting activity and shows errors as a toast.
 */
package com.android.yesicity.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.yesicity.R;
import com.android.yesicity.api.BaseCallback;
import com.android.yesicity.api.RestError;
import com.android.yesicity.api.UserAddressesService;
import com.android.yesicity.api.YCQuery;
import com.android.yesicity.interfaces.ITalkToActivity;
import com.android.yesicity.model.MailingAddress;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import retrofit.client.Response;

public class MailAddressEditFragment extends BaseFragment implements View.OnClickListener {
	private View view;
	/**
	 * Null or id 0 means a new address; it comes from the arguments and is overwritten by the form
	 * fields on a valid submit.
	 */
	private MailingAddress mailingAddress;

	private View navBack;
	private TextView delTextView;
	private TextView submitTextView;

	private EditText nameEditText;
	private EditText mobileEditText;
	private EditText addressEditText;
	private EditText postcodeEditText;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		// instanceof is false for a null extra, so a bundle holding null, as the list screen's
		// new-address button passes, leaves mailingAddress null.
		if(bundle.getSerializable("mailingAddress") instanceof MailingAddress){
			this.mailingAddress = (MailingAddress) bundle.getSerializable("mailingAddress");
		}
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inflated view is kept for reuse; on a later call it is detached from its old parent
		// so it can be returned and attached again.
		if (view == null) {
			view = inflater.inflate(R.layout.address_edit, container, false);
			navBack = view.findViewById(R.id.nav_back);
			navBack.setOnClickListener(this);
			delTextView = (TextView) view.findViewById(R.id.delete);
			delTextView.setOnClickListener(this);
			submitTextView = (TextView) view.findViewById(R.id.submit_text);
			submitTextView.setOnClickListener(this);

			nameEditText = (EditText) view.findViewById(R.id.name_edit);
			mobileEditText = (EditText) view.findViewById(R.id.mobile_edit);
			addressEditText = (EditText) view.findViewById(R.id.address_edit);
			postcodeEditText = (EditText) view.findViewById(R.id.postcode_edit);
			// Runs only after every field lookup because refreshView writes into the edit texts.
			refreshView();
		} else {
			ViewGroup parent = (ViewGroup) view.getParent();
			if (parent != null) {
				parent.removeView(view);
			}
		}
		return view;
	}

	/**
	 * Hides and disables delete for a new address; otherwise fills the four fields from
	 * mailingAddress.
	 */
	private void refreshView() {
		if(isNewAddress()){
			delTextView.setEnabled(false);
			delTextView.setVisibility(View.GONE);
		}else{
			delTextView.setEnabled(true);
			delTextView.setVisibility(View.VISIBLE);
			nameEditText.setText(mailingAddress.getName());
			mobileEditText.setText(mailingAddress.getMobile());
			addressEditText.setText(mailingAddress.getAddress());
			postcodeEditText.setText(mailingAddress.getPostcode());
		}
	}

	/**
	 * Does nothing for a new address, since there is no server id to delete; the token defaults to
	 * null and the user id to 0 when not stored.
	 */
	private void delete() {
		if(!isNewAddress()){
			UserAddressesService userAddressesService = YCQuery.getInstance().getUserAddressesService();
			String userToken = sharedPreferences.getString("access_token", null);
			int userId = sharedPreferences.getInt("user_id", 0);
			userAddressesService.deleteAddresses(mailingAddress.getId(), userToken, userId, new AddressCallback(
					MailAddressEditFragment.this));
		}
	}

	/**
	 * Parameters are read from mailingAddress, not from the edit texts, so validation must come
	 * first: it is what copies the trimmed input into mailingAddress.
	 */
	private void submit() {
		if (isValidateForSubmit()) {
			UserAddressesService userAddressesService = YCQuery.getInstance().getUserAddressesService();
			Map<String, String> params = new HashMap<>();
			params.put("name", mailingAddress.getName());
			params.put("mobile", mailingAddress.getMobile());
			params.put("address", mailingAddress.getAddress());
			params.put("postcode", mailingAddress.getPostcode());
			String userToken = sharedPreferences.getString("access_token", null);
			int userId = sharedPreferences.getInt("user_id", 0);
			// Checked after validation, which may have just created a MailingAddress with id 0, so
			// a form opened without an address still takes the add branch.
			if(isNewAddress()){
				userAddressesService.addNewAddresses(userToken, userId, params, new AddressCallback(
						MailAddressEditFragment.this));
			}else{
				userAddressesService.editAddresses(mailingAddress.getId(), userToken, userId, params, new AddressCallback(
						MailAddressEditFragment.this));
			}
		}
	}

	/**
	 * Checks name, mobile, address, postcode in that order and stops at the first empty one; e.g.
	 * with mobile and address both blank only mobile is reported and focused. Trimming makes
	 * whitespace-only input count as empty. Only when all four are set does it write them into
	 * mailingAddress.
	 */
	private boolean isValidateForSubmit() {
		String name = nameEditText.getText().toString().trim();
		String address = addressEditText.getText().toString().trim();
		String mobile = mobileEditText.getText().toString().trim();
		String postcode = postcodeEditText.getText().toString().trim();
		boolean isValidate = true;
		String message = null;
		if (TextUtils.isEmpty(name)) {
			message = getString(R.string.message_cannot_be_empty, getString(R.string.name));
			nameEditText.requestFocus();
		} else if (TextUtils.isEmpty(mobile)) {
			message = getString(R.string.message_cannot_be_empty, getString(R.string.mobile_num));
			mobileEditText.requestFocus();
		} else if (TextUtils.isEmpty(address)) {
			message = getString(R.string.message_cannot_be_empty, getString(R.string.address));
			addressEditText.requestFocus();
		} else if (TextUtils.isEmpty(postcode)) {
			message = getString(R.string.message_cannot_be_empty, getString(R.string.postcode));
			postcodeEditText.requestFocus();
		}
		if (!TextUtils.isEmpty(message)) {
			isValidate = false;
			showToast(message);
		} else {
			if(this.mailingAddress == null){
				this.mailingAddress = new MailingAddress();
			}
			mailingAddress.setName(name);
			mailingAddress.setAddress(address);
			mailingAddress.setMobile(mobile);
			mailingAddress.setPostcode(postcode);
		}
		return isValidate;
	}
	
	private boolean isNewAddress(){
		return (mailingAddress==null || mailingAddress.getId()==0L);
	}

	private void showToast(String text) {
		// Concatenating with an empty string turns a null text into the string "null".
		Toast.makeText(getActivity(), "" + text, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onClick(View v) {
		// Ids match the three views registered in onCreateView; any other id is ignored.
		switch (v.getId()) {
		case R.id.nav_back:
			((ITalkToActivity)getActivity()).onNavBackClick();
			break;
		case R.id.delete:
			delete();
			break;
		case R.id.submit_text:
			submit();
			break;
		}
	}

	/**
	 * Shared by the add, edit and delete requests. The fragment is held weakly so a pending
	 * request does not keep it in memory, and both outcomes return early if it was collected or is
	 * no longer attached.
	 */
	static class AddressCallback extends BaseCallback<Response> {
		private final WeakReference<MailAddressEditFragment> mFragment;

		public AddressCallback(MailAddressEditFragment fragment) {
			this.mFragment = new WeakReference<MailAddressEditFragment>(fragment);
		}
		@Override
		public void success(Response result) {
			// After the checks, tells the activity to refresh the address list and then navigates
			// back.
			MailAddressEditFragment fragment = mFragment.get();
			if (fragment == null || fragment.getActivity() == null) {
				return;
			}
			((ITalkToActivity)fragment.getActivity()).onRefreshAddressList(fragment);
			((ITalkToActivity)fragment.getActivity()).onNavBackClick();
		}
		@Override
		public void failure(RestError restError) {
			MailAddressEditFragment fragment = mFragment.get();
			if (fragment == null || fragment.getActivity() == null) {
				return;
			}
			// The server's error description is shown as it arrives.
			fragment.showToast(restError.getErrorDescription());
		}
	}
}
