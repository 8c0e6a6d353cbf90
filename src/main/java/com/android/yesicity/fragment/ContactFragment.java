/*
 * Shows the user's phone contacts in three tabs and keeps them in step with the server. The first
 * two tabs both call the unfollow-mobile request, with the flag "false" or "true", and the third
 * asks for unregistered numbers. Each tab click or pull-down sends a fresh request with the
 * access_token and user_id from sharedPreferences, and the callbacks refill the tab's adapter and
 * stop its spinner through closeRefreshUpdate. GetContactTask reads the device contacts into
 * myContact, a map from phone number to name that ContactCallback needs, and on upload sends the
 * numbers in comma-joined batches of up to 20.
 */
package com.android.yesicity.fragment;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.android.yesicity.MainActivity;
import com.android.yesicity.R;
import com.android.yesicity.adapter.FollowAndFanAdapter;
import com.android.yesicity.adapter.InviteAdapter;
import com.android.yesicity.api.BaseCallback;
import com.android.yesicity.api.RestError;
import com.android.yesicity.api.YCQuery;
import com.android.yesicity.global.YesicityApplication;
import com.android.yesicity.interfaces.ITalkToActivity;
import com.android.yesicity.model.Contact;
import com.android.yesicity.model.User;
import com.android.yesicity.widget.PullDownView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit.client.Response;

public class ContactFragment extends BaseFragment {
	private View view;
	private View emptyUI;
	private PullDownView unFollowPDV;
	private PullDownView allRegisterPDV;
	private PullDownView allUnRegisterPDV;
	private FollowAndFanAdapter allAdapter;
	private FollowAndFanAdapter unfollowAdapter;
	private InviteAdapter inviteAdapter;
	private ListView unFollowListView;
	private ListView allRegisterListView;
	private ListView allUnRegisterListView;
	private View unfollowLine;
	private View unfollowTab;
	private View allRegisterTab;
	private View allRegisterLine;
	private View allUnRegisterTab;
	private View allUnRegisterLine;
	/**
	 * These flags name the visible tab and also tell each callback which pull-down list to close.
	 */
	public static final int FLAG_UNFOLLOW = 0;
	public static final int FLAG_REGISTER_ALL = 1;
	public static final int FLAG_UNREGISTER_ALL = 2;
	/**
	 * The current tab is kept in this field, so when the cached view is reused the last selected
	 * tab is remembered.
	 */
	private int type = FLAG_UNFOLLOW;
	private Button upload_contact;
	/**
	 * The callbacks are made at the end of the first onCreateView, and the update handles read
	 * these fields only when a pull happens.
	 */
	private FollowersCallback allRegisterCallback;
	private FollowersCallback unfollowCallback;
	private ContactCallback allUnRegisterCallback;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is built only once and then cached, so the lists, adapters and callbacks last
		// while the fragment is left and shown again.
		if (view == null) {
			view = inflater.inflate(R.layout.contact_fragment, container, false);
			// Without upload the task only fills myContact and clears the progress dialog; it
			// sends nothing to the server.
			new GetContactTask(getActivity(), false).execute();
			upload_contact = (Button) view.findViewById(R.id.upload);
			upload_contact.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// With upload the contacts are read again, which also clears and refills
					// myContact, and then each batch is sent.
					new GetContactTask(getActivity(), true).execute();
				}
			});
			emptyUI = view.findViewById(R.id.empty_ui);
			
			unFollowPDV = (PullDownView) view.findViewById(R.id.unfollow_pd_list);
			unFollowPDV.setUpdateHandle(new PullDownView.UpdateHandle() {
				@Override
				public void onUpdate() {
					YCQuery.getInstance()
							.getUserService()
							.getUnfollowMobileAsync(
									sharedPreferences.getString("access_token", ""),
									sharedPreferences.getInt("user_id", 0),"false", unfollowCallback
									);
				}
			});
			// The pull-down header starts with the current time as its last-update label,
			// formatted by the application's shared formatter.
			unFollowPDV.setUpdateDate(YesicityApplication.getFormatter().format(System.currentTimeMillis()));
			
			allRegisterPDV = (PullDownView) view.findViewById(R.id.all_pd_list);
			allRegisterPDV.setUpdateHandle(new PullDownView.UpdateHandle() {
				@Override
				public void onUpdate() {
					YCQuery.getInstance()
							.getUserService()
							.getUnfollowMobileAsync(
									sharedPreferences.getString("access_token", ""),
									sharedPreferences.getInt("user_id", 0),"true", allRegisterCallback
									);
				}
			});
			
			allUnRegisterPDV = (PullDownView) view.findViewById(R.id.all_unregister_pd_list);
			allUnRegisterPDV.setUpdateHandle(new PullDownView.UpdateHandle() {
				@Override
				public void onUpdate() {
					YCQuery.getInstance()
							.getUserService()
							.getUnRegisterMobileAsync(
									sharedPreferences.getString("access_token", ""),
									sharedPreferences.getInt("user_id", 0),
									allUnRegisterCallback
									);
				}
			});
			unFollowPDV.setUpdateDate(YesicityApplication.getFormatter().format(System.currentTimeMillis()));
			unFollowListView = (ListView) view.findViewById(R.id.unfollow_list);
			unFollowListView.setDivider(null);
			unFollowListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int position, long arg3) {
					// The chosen user is saved before navigating, and UserInfoFragment gets only
					// its id under the "user_id" key.
					User user = unfollowAdapter.getItem(position);
					user.save();
					UserInfoFragment userInfoFragment = new UserInfoFragment();
					Bundle bundle = new Bundle();
					bundle.putInt("user_id", user.getId());
					userInfoFragment.setArguments(bundle);
					((ITalkToActivity) getActivity()).directToFragment(ContactFragment.this, userInfoFragment);
				}
			});
			unfollowAdapter = new FollowAndFanAdapter(getActivity());
			unFollowListView.setAdapter(unfollowAdapter);
			
			
			allRegisterListView = (ListView) view.findViewById(R.id.all_list);
			allRegisterListView.setDivider(null);
			allRegisterListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int position, long arg3) {
					User user = allAdapter.getItem(position);
					user.save();
					UserInfoFragment userInfoFragment = new UserInfoFragment();
					Bundle bundle = new Bundle();
					bundle.putInt("user_id", user.getId());
					userInfoFragment.setArguments(bundle);
					((ITalkToActivity) getActivity()).directToFragment(ContactFragment.this, userInfoFragment);
				}
			});
			allAdapter = new FollowAndFanAdapter(getActivity());
			allRegisterListView.setAdapter(allAdapter);
			
			allUnRegisterListView = (ListView) view.findViewById(R.id.all_unregister_list);
			allUnRegisterListView.setDivider(null);
			inviteAdapter = new InviteAdapter(getActivity());
			allUnRegisterListView.setAdapter(inviteAdapter);
			
			
			unfollowLine = view.findViewById(R.id.unfollow_select_line);
			unfollowTab = view.findViewById(R.id.unfollow_tab);
			unfollowTab.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					type = FLAG_UNFOLLOW;
					switchView(type);
				}
			});
			allRegisterTab = view.findViewById(R.id.all_register_tab);
			allRegisterLine = view.findViewById(R.id.all_register_select_line);
			allRegisterTab.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					type = FLAG_REGISTER_ALL;
					switchView(type);
				}
			});
			allUnRegisterTab = view.findViewById(R.id.all_unregister_tab);
			allUnRegisterLine = view.findViewById(R.id.all_unregister_select_line);
			allUnRegisterTab.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					type = FLAG_UNREGISTER_ALL;
					switchView(type);
				}
			});
			// The callbacks must exist before switchView runs, because its request passes them;
			// built after it, the first request would carry a null callback.
			unfollowCallback = new FollowersCallback(this, FLAG_UNFOLLOW);
			allRegisterCallback = new FollowersCallback(this, FLAG_REGISTER_ALL);
			allUnRegisterCallback = new ContactCallback(this);
			// Loads the default tab (FLAG_UNFOLLOW unless type was changed) at first creation.
			switchView(type);
		}else {
			// The cached view may still be attached to its old container, and Android throws
			// IllegalStateException when a view that has a parent is added again, so it is
			// detached first.
			ViewGroup parent = (ViewGroup) view.getParent();
			if (parent != null) {
				parent.removeView(view);
			}
		}
		return view;
	}

	/**
	 * Shows one pull-down list, hides the other two, marks that tab's line as selected and always
	 * sends a new request, so each click on a tab reloads it.
	 */
	private void switchView(int flag){
		if (flag == FLAG_UNFOLLOW) {
			unFollowPDV.setVisibility(View.VISIBLE);
			unfollowLine.setBackgroundResource(R.drawable.bg_tabbar_selected);
			
			allRegisterPDV.setVisibility(View.GONE);
			allRegisterLine.setBackgroundResource(R.drawable.bg_tabbar);
			
			allUnRegisterPDV.setVisibility(View.GONE);
			allUnRegisterLine.setBackgroundResource(R.drawable.bg_tabbar);
			YCQuery.getInstance()
			.getUserService()
			.getUnfollowMobileAsync(
					sharedPreferences.getString("access_token", ""),
					sharedPreferences.getInt("user_id", 0),"false", unfollowCallback
					);
		}else if (flag == FLAG_REGISTER_ALL) {
			unFollowPDV.setVisibility(View.GONE);
			unfollowLine.setBackgroundResource(R.drawable.bg_tabbar);
			
			allRegisterPDV.setVisibility(View.VISIBLE);
			allRegisterLine.setBackgroundResource(R.drawable.bg_tabbar_selected);
			
			allUnRegisterPDV.setVisibility(View.GONE);
			allUnRegisterLine.setBackgroundResource(R.drawable.bg_tabbar);
			YCQuery.getInstance()
			.getUserService()
			.getUnfollowMobileAsync(
					sharedPreferences.getString("access_token", ""),
					sharedPreferences.getInt("user_id", 0),"true", allRegisterCallback
					);
		}else {
			unFollowPDV.setVisibility(View.GONE);
			unfollowLine.setBackgroundResource(R.drawable.bg_tabbar);
			
			allRegisterPDV.setVisibility(View.GONE);
			allRegisterLine.setBackgroundResource(R.drawable.bg_tabbar);
			
			allUnRegisterPDV.setVisibility(View.VISIBLE);
			allUnRegisterLine.setBackgroundResource(R.drawable.bg_tabbar_selected);
			YCQuery.getInstance()
			.getUserService()
			.getUnRegisterMobileAsync(
					sharedPreferences.getString("access_token", ""),
					sharedPreferences.getInt("user_id", 0),
					allUnRegisterCallback
					);
		}
	}
	public void closeRefreshUpdate(int type) {
		// Any other value does nothing.
		switch(type){
		case FLAG_UNFOLLOW:
			unFollowPDV.endUpdate(YesicityApplication.getFormatter()
					.format(System.currentTimeMillis()));
			break;
		case FLAG_REGISTER_ALL:
			allRegisterPDV.endUpdate(YesicityApplication.getFormatter()
					.format(System.currentTimeMillis()));
			break;
		case FLAG_UNREGISTER_ALL:
			allUnRegisterPDV.endUpdate(YesicityApplication.getFormatter()
					.format(System.currentTimeMillis()));
			break;
		}
	}

	/**
	 * Holds the tab flag it was made with; that flag chooses which adapter to fill and which
	 * pull-down to close.
	 */
	public class FollowersCallback extends BaseCallback<List<User>> {
		private final WeakReference<ContactFragment> mFragment;
		private int type = 0;

		public FollowersCallback(ContactFragment fragment, int type) {
			mFragment = new WeakReference<ContactFragment>(fragment);
			this.type = type;
		}

		@Override
		public void success(List<User> result) {
			mFragment.get().closeRefreshUpdate(type);
			// A null or empty reply shows the empty view and clears the tab's list; any flag other
			// than FLAG_UNFOLLOW falls to allAdapter here.
			if (result == null || result.size() == 0) {
				emptyUI.setVisibility(View.VISIBLE);
				(type == FLAG_UNFOLLOW ? unfollowAdapter : allAdapter).clear();
				(type == FLAG_UNFOLLOW ? unfollowAdapter : allAdapter).notifyDataSetChanged();
			} else {
				emptyUI.setVisibility(View.GONE);
				// A non-empty reply replaces the list contents instead of appending to them.
				if (type == FLAG_UNFOLLOW) {
					unfollowAdapter.clear();
					unfollowAdapter.addAll(result);
					unfollowAdapter.notifyDataSetChanged();
				} else if (type == FLAG_REGISTER_ALL) {
					allAdapter.clear();
					allAdapter.addAll(result);
					allAdapter.notifyDataSetChanged();
				}
			}
		}

		@Override
		public void failure(RestError re) {
			mFragment.get().closeRefreshUpdate(type);
		}
	}
	
	/**
	 * The server replies with phone number strings; only numbers found in myContact are shown,
	 * paired with the stored name.
	 */
	public class ContactCallback extends BaseCallback<List<String>> {
		private final WeakReference<ContactFragment> mFragment;

		public ContactCallback(ContactFragment fragment) {
			mFragment = new WeakReference<ContactFragment>(fragment);
		}

		@Override
		public void success(List<String> result) {
			inviteAdapter.clear();
			for(String s : result){
				// Numbers that are not in myContact are dropped, for example when the contact task
				// has not yet filled the map; a reply of "123" with myContact holding "123" mapped
				// to "A" gives one Contact("A", "123").
				if (myContact.containsKey(s)) {
					inviteAdapter.add(new Contact(myContact.get(s), s));
				}
			}
			// The empty state is decided after filtering, so a non-empty reply with no local
			// matches still shows the empty view.
			if (inviteAdapter.getCount() == 0) {
				emptyUI.setVisibility(View.VISIBLE);
			} else {
				emptyUI.setVisibility(View.GONE);
			}
			inviteAdapter.notifyDataSetChanged();
			mFragment.get().closeRefreshUpdate(FLAG_UNREGISTER_ALL);
		}

		@Override
		public void failure(RestError re) {
			mFragment.get().closeRefreshUpdate(FLAG_UNREGISTER_ALL);
			if(re != null && !TextUtils.isEmpty(re.getErrorDescription()) && getActivity() != null){
				Toast.makeText(getActivity(), re.getErrorDescription(), Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * Maps a phone number with its spaces removed to a display name. It is cleared in onPreExecute
	 * and filled on the background thread, then read by ContactCallback on the main thread; when
	 * two contacts share a number, the one put last keeps its name.
	 */
	private HashMap<String, String> myContact = new HashMap<String, String>();

	class GetContactTask extends AsyncTask<Void, Void, List<String>> {
		private boolean is_upload = false;
		/**
		 * These indexes follow the order of CONTACTS_SUMMARY_PROJECTION below.
		 */
		static final int SUMMARY_ID_COLUMN_INDEX = 0;
		static final int SUMMARY_NAME_COLUMN_INDEX = 1;
		static final int SUMMARY_STARRED_COLUMN_INDEX = 2;
		static final int SUMMARY_TIMES_CONTACTED_COLUMN_INDEX = 3;
		static final int SUMMARY_PRESENCE_STATUS_COLUMN_INDEX = 4;
		static final int SUMMARY_PHOTO_ID_COLUMN_INDEX = 5;
		static final int SUMMARY_LOOKUP_KEY = 6;
		static final int SUMMARY_HAS_PHONE_COLUMN_INDEX = 7;
		private final String[] CONTACTS_SUMMARY_PROJECTION = { Contacts._ID,
				Contacts.DISPLAY_NAME, Contacts.STARRED,
				Contacts.TIMES_CONTACTED, Contacts.CONTACT_PRESENCE ,
				Contacts.PHOTO_ID, Contacts.LOOKUP_KEY,Contacts.HAS_PHONE_NUMBER,
				Contacts.SORT_KEY_PRIMARY };

		private Context context;

		/**
		 * Runs two queries. The first collects contacts that have a non-empty name and a phone
		 * number, keyed by contact _ID; the second walks the phone rows and sets each contact's
		 * number by contact_id. For a contact with several numbers, the last phone row read wins.
		 */
		private List<Contact> initContactFriends() {
			String select = "((" + Contacts.DISPLAY_NAME + " NOTNULL) AND ("
					+ Contacts.HAS_PHONE_NUMBER + "=1) AND ("
					+ Contacts.DISPLAY_NAME + " != '' ))";

			// The sort order is only for the query; the list returned below comes from HashMap
			// values and so loses it.
			Cursor cursor = context.getContentResolver().query(
					Contacts.CONTENT_URI, CONTACTS_SUMMARY_PROJECTION, select,
					null, "phonetic_name COLLATE LOCALIZED ASC");
			
			String[] CONTACTS_SUMMARY_PROJECTION_PHONE = { "contact_id", "data1" };
			int nameFieldColumnIndex = cursor
					.getColumnIndex(Contacts.DISPLAY_NAME); // 联系人姓名在cursor中的位置
			int nameFieldColumnID = cursor
					.getColumnIndex(Contacts._ID);
			HashMap<String, Contact> contactMap = new HashMap<String, Contact>();
			while (cursor.moveToNext()) {
				Contact c = new Contact();
				c.name = cursor.getString(nameFieldColumnIndex);
				String contact_id = cursor.getString(nameFieldColumnID);
				contactMap.put(contact_id, c);
			}
			cursor.close();
			cursor = context.getContentResolver().query(
					Phone.CONTENT_URI, CONTACTS_SUMMARY_PROJECTION_PHONE,
					"", null, null);
			nameFieldColumnIndex = cursor.getColumnIndex("data1");
			nameFieldColumnID = cursor.getColumnIndex("contact_id");
			while (cursor.moveToNext()) {
				String strPhoneNumber = cursor.getString(nameFieldColumnIndex);
				String contact_id = cursor.getString(nameFieldColumnID);
				// Phone rows whose contact was filtered out by the first query have no map entry
				// and are skipped.
				Contact cc = contactMap.get(contact_id);
				if(cc != null){
					cc.phone_number = strPhoneNumber;
				}
			}
			cursor.close();
			List<Contact> result = new ArrayList<Contact>(contactMap.values());
			for(Contact contact : result){
				// Spaces are removed so that numbers typed in different layouts match: "123 456"
				// becomes "123456", both in the contact and as the myContact key.
				contact.phone_number = contact.phone_number.replace(" ", "").trim();
				myContact.put(contact.phone_number.replace(" ", "").trim(), contact.name);
			}
			return result;
		}
		@Override
		protected List<String> doInBackground(Void... arg0) {
			// Reads the contacts and then cuts the numbers into batches of 20, one string per
			// batch.
			List<Contact> list = initContactFriends();
			List<String> result = new ArrayList<String>();
			if (list != null && list.size() > 0) {

				int _size = list.size() ;
				System.out.println("_size: "+_size);
				// phone numbers are joined with commas in batches of 20
				while ( _size > 0) {
					StringBuilder builder = new StringBuilder();
					// Trace with 45 contacts: _size 45 gives offset 0 and r 20, then 25 gives
					// offset 20 and r 20, then 5 gives offset 40 and r 5, then -15 ends the loop,
					// giving three strings.
					int offset = list.size() - _size;
					int r;
					if(_size >= 20){
						r = 20;
					}else {
						r = _size;
					}
					for (int i = 0; i < r; i++) { 
						builder.append(list.get(offset + i).getPhone_number()).append(",");
					}
					// Drops the trailing comma; r is at least 1 inside the loop, so the builder is
					// never empty here.
					builder.deleteCharAt(builder.length() - 1);
					result.add(builder.toString());
					_size = _size - 20;
				}
				
			}
			return result;
		}

		
		public GetContactTask(Context context,boolean is_upload) {
			this.context = context;
			this.is_upload = is_upload;
		}

		@Override
		protected void onPostExecute(List<String> result) {
			// When uploading with at least one batch, the dialog stays open and
			// UploadContactCallback closes it; because each batch's reply calls
			// removeUpdateDialog, it closes at the first reply to arrive.
			if (is_upload) {
				if(result == null || result.size() == 0){
					if (getActivity() != null) {
						((MainActivity)getActivity()).removeUpdateDialog();
					}
				}else if (is_upload) {
					// One upload request is sent per batch string, each with its own callback.
					for(int i = 0 ;i< result.size() ; i++ ){
						YCQuery.getInstance()
						.getUserService()
						.uploadPhonesAsync(
								sharedPreferences.getString("access_token", ""),
								sharedPreferences.getInt("user_id", 0),
								result.get(i),
								new UploadContactCallback(ContactFragment.this));
						System.out.println("上传中");
					}
					
				}
			} else if (getActivity() != null) {
				((MainActivity)getActivity()).removeUpdateDialog();
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// myContact is cleared before the background work so that numbers from an earlier run
			// do not linger; the dialog call casts the activity to MainActivity.
			myContact.clear();
			((MainActivity)getActivity()).showUpdateingDialog();
		}
	}
	/**
	 * Holds the fragment only weakly and returns early if it was collected or has no activity, so
	 * a late reply does not touch a detached screen.
	 */
	class UploadContactCallback extends BaseCallback<Response> {
		private final WeakReference<ContactFragment> mFragment;

		public UploadContactCallback(ContactFragment fragment) {
			mFragment = new WeakReference<ContactFragment>(fragment);
		}

		@Override
		public void success(Response result) {
			ContactFragment fragment = mFragment.get();
			if (fragment == null || fragment.getActivity() == null) {
				return;
			}
			((MainActivity)fragment.getActivity()).removeUpdateDialog();
			// Stops the third tab's pull-down spinner and stamps it with the current time.
			fragment.closeRefreshUpdate(FLAG_UNREGISTER_ALL);
		}

		@Override
		public void failure(RestError re) {
			ContactFragment fragment = mFragment.get();
			if (fragment == null || fragment.getActivity() == null) {
				return;
			}
			// On failure the spinner and dialog are both closed, and a toast is shown only when
			// the error has a description.
			fragment.closeRefreshUpdate(FLAG_UNREGISTER_ALL);
			((MainActivity)fragment.getActivity()).removeUpdateDialog();
			if(re != null && !TextUtils.isEmpty(re.getErrorDescription())){
				Toast.makeText(fragment.getActivity(), re.getErrorDescription(), Toast.LENGTH_SHORT).show();
			}
		}
	}
}
