/*
 * Pages through the signed-in user's notifications in a pull-to-refresh list with a tappable "load
 * more" footer. The page field is shared state: pull-down resets it to 1, a footer tap
 * pre-increments it, and a failed append decrements it again. The footer's state lives in its view
 * tag (loading, can-load-more, no-more) and is drawn by Utils.setLoadMoreViewState; each response
 * callback sets the next state. Each received page is marked read on the server, after which
 * MainActivity is asked to refresh.
 */
package com.android.yesicity.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.android.yesicity.MainActivity;
import com.android.yesicity.R;
import com.android.yesicity.adapter.NotificationAdapter;
import com.android.yesicity.api.BaseCallback;
import com.android.yesicity.api.RestError;
import com.android.yesicity.api.YCQuery;
import com.android.yesicity.global.Constant;
import com.android.yesicity.global.Utils;
import com.android.yesicity.global.YesicityApplication;
import com.android.yesicity.interfaces.ITalkToActivity;
import com.android.yesicity.model.Notification;
import com.android.yesicity.model.NotificationsPage;
import com.android.yesicity.widget.PullDownView;

import java.lang.ref.WeakReference;
import java.util.List;

import retrofit.client.Response;

public class NotificationListFragment extends BaseFragment {
	private View view;
	private View nav_back;
	private ListView notificationListView;
	private NotificationAdapter notificationAdapter;
	private PullDownView notificationListPDV;
	/**
	 * Two callbacks are reused across requests: the false one replaces the list contents, the true
	 * one appends the next page.
	 */
	private NotificationGetCallback notificationGetCallback1;
	private NotificationGetCallback notificationGetCallbackMore;

	private View loadMoreView;
	/**
	 * Page numbers are 1-based; each request asks for pageSize items.
	 */
	private int page = 1;
	private int pageSize = 10;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (view == null) {
			view = inflater.inflate(R.layout.notification_list, container,
					false);
			nav_back = view.findViewById(R.id.nav_back);
			nav_back.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					((ITalkToActivity) getActivity()).onNavBackClick();
				}
			});
			notificationGetCallback1 = new NotificationGetCallback(this, false);
			notificationGetCallbackMore = new NotificationGetCallback(this,
					true);
			notificationListPDV = (PullDownView) view
					.findViewById(R.id.notification_pd_list);
			notificationListPDV.setUpdateHandle(new PullDownView.UpdateHandle() {

				@Override
				public void onUpdate() {
					// Refresh goes back to page 1, so a later footer tap continues from page 2.
					page = 1;
					YCQuery.getInstance()
							.getNotificationAPI()
							.getNotificationsAsync(
									sharedPreferences.getString("access_token",
											""),
									sharedPreferences.getInt("user_id", 0),
									page, pageSize, notificationGetCallback1);
				}
			});
			notificationListPDV.setUpdateDate(YesicityApplication
					.getFormatter().format(System.currentTimeMillis()));
			notificationListView = (ListView) view
					.findViewById(R.id.notification_list);
			loadMoreView = inflater.inflate(R.layout.load_more, null);
			loadMoreView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Requests are sent only in the can-load-more state. Switching the tag to
					// loading first makes further taps do nothing until a callback sets a new
					// state. The tag is set further down before the view is returned, so the
					// Integer cast has a value on the first tap.
					if ((Integer) v.getTag() == Constant.STATE_CANLOADMORE) {
						loadMoreView.setTag(Constant.STATE_LOADING);
						Utils.setLoadMoreViewState(loadMoreView);
						YCQuery.getInstance()
								.getNotificationAPI()
								.getNotificationsAsync(
										sharedPreferences.getString(
												"access_token", ""),
										sharedPreferences.getInt("user_id", 0),
										++page, pageSize,
										notificationGetCallbackMore);
					}
				}
			});
			// The footer is added before setAdapter, because on older platform versions ListView
			// only accepts footers before its adapter is set.
			notificationListView.addFooterView(loadMoreView);
			notificationAdapter = new NotificationAdapter(getActivity());
			notificationListView.setAdapter(notificationAdapter);
			notificationListView
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						public void onItemClick(AdapterView<?> parent,
								android.view.View view, int position, long id) {
							Notification notification = notificationAdapter
									.getItem(position);
							// Only "follow" and "comment" notifications open the actor's user
							// page; taps on other types do nothing.
							if (notification.getNotifyType().equals("follow")
									|| notification.getNotifyType().equals(
											"comment")) {
								notification.getActor().save();
								UserInfoFragment userInfoFragment = new UserInfoFragment();
								Bundle bundle = new Bundle();
								bundle.putInt("user_id", notification.getActor()
										.getId());
								userInfoFragment.setArguments(bundle);
								((ITalkToActivity) getActivity())
										.directToFragment(
												NotificationListFragment.this,
												userInfoFragment);
							}
						}
					});
			// The first load starts in the loading state and uses a fresh replace-mode callback.
			loadMoreView.setTag(Constant.STATE_LOADING);
			Utils.setLoadMoreViewState(loadMoreView);
			YCQuery.getInstance()
					.getNotificationAPI()
					.getNotificationsAsync(
							sharedPreferences.getString("access_token", ""),
							sharedPreferences.getInt("user_id", 0), page,
							pageSize, new NotificationGetCallback(this, false));
		} else {
			ViewGroup parent = (ViewGroup) view.getParent();
			if (parent != null) {
				parent.removeView(view);
			}
		}
		return view;
	}

	public void closeRefreshUpdate() {
		notificationListPDV.endUpdate(YesicityApplication.getFormatter().format(
				System.currentTimeMillis()));
	}

	/**
	 * Collects the unread ids into a comma-separated string with a trailing comma: unread ids 4
	 * and 7 give "4,7,". If nothing is unread, no request is sent.
	 */
	private void markNotificationsAsRead(List<Notification> notifications) {
		if (notifications != null) {
			String nidString = "";
			for (Notification notification : notifications) {
				if (!notification.isRead()) {
					nidString += "" + notification.getId() + ",";
				}
			}
			if (nidString.length() != 0) {
				String accessToken = sharedPreferences.getString(
						"access_token", null);
				int userId = sharedPreferences.getInt("user_id", 0);
				YCQuery.getInstance()
						.getNotificationAPI()
						.markNotificationsRead(accessToken, userId, nidString,
								new BaseCallback<Response>() {

									// Only success triggers the activity refresh; a failed
									// mark-as-read is ignored.
									@Override
									public void success(Response result) {
										((MainActivity) getActivity())
												.refresh();
									}

									@Override
									public void failure(RestError error) {
									}
								});
			}
		}
	}

	static class NotificationGetCallback extends
			BaseCallback<NotificationsPage> {
		private final WeakReference<NotificationListFragment> mFragment;
		private boolean more = false;

		public NotificationGetCallback(NotificationListFragment fragment,
				boolean more) {
			mFragment = new WeakReference<NotificationListFragment>(fragment);
			this.more = more;
		}

		@Override
		public void success(NotificationsPage response) {
			// Replace mode clears the adapter before adding, and append mode keeps the rows it
			// already has.
			if (!more) {
				mFragment.get().notificationAdapter.clear();
			}
			mFragment.get().notificationAdapter.addAll(response
					.getNotifications());
			mFragment.get().notificationAdapter.notifyDataSetChanged();
			mFragment.get().markNotificationsAsRead(response.getNotifications());
			// The footer stops offering more when the returned page is the last one: totalPage 3
			// with page 3 gives no-more, and page 2 gives can-load-more.
			if (response.getTotalPage() == response.getPage()) {
				mFragment.get().loadMoreView.setTag(Constant.STATE_NOMORE);
				Utils.setLoadMoreViewState(mFragment.get().loadMoreView);
			} else {
				mFragment.get().loadMoreView.setTag(Constant.STATE_CANLOADMORE);
				Utils.setLoadMoreViewState(mFragment.get().loadMoreView);
			}
			mFragment.get().closeRefreshUpdate();
		}

		@Override
		public void failure(RestError error) {
			mFragment.get().closeRefreshUpdate();
			// After a failed append the page is rolled back, so the next tap asks for the same
			// page again. After a failed refresh the footer shows no-more.
			if (more) {
				--mFragment.get().page;
				mFragment.get().loadMoreView.setTag(Constant.STATE_CANLOADMORE);
				Utils.setLoadMoreViewState(mFragment.get().loadMoreView);
			} else {
				mFragment.get().loadMoreView.setTag(Constant.STATE_NOMORE);
				Utils.setLoadMoreViewState(mFragment.get().loadMoreView);
			}
			Toast.makeText(mFragment.get().getActivity(),
					error.getErrorDescription(), Toast.LENGTH_SHORT).show();
		}
	}
}
