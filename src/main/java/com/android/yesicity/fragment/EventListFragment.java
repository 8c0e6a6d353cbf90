/*
 * Drives an event screen with three tabs: local events in a gallery, a keyword search list, and
 * the user's own events (joined, created or watched), shown in that same list. eventListType
 * records the active tab, and loadEventByType switches the highlights and visibility and starts
 * the matching request. Search and my-event results share one adapter and one footer view, whose
 * Integer tag holds the paging state. The page counters search_page and my_event_page are set by
 * callers, sent with each request, and rolled back by the callbacks when a later page fails. Every
 * callback holds the fragment through a WeakReference and returns early once it has been
 * collected.
 */
package com.android.yesicity.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.yesicity.MainActivity;
import com.android.yesicity.R;
import com.android.yesicity.adapter.EventGalleryAdapter;
import com.android.yesicity.adapter.SearchEventAdapter;
import com.android.yesicity.api.BaseCallback;
import com.android.yesicity.api.PageCallback;
import com.android.yesicity.api.RestError;
import com.android.yesicity.api.YCQuery;
import com.android.yesicity.global.Constant;
import com.android.yesicity.global.Utils;
import com.android.yesicity.interfaces.ITalkToActivity;
import com.android.yesicity.model.Page;
import com.android.yesicity.model.SearchEvent;
import com.android.yesicity.model.YCEvent;
import com.android.yesicity.widget.MyGallery;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * 活动列表
 * 
 * 
 */
public class EventListFragment extends BaseFragment implements View.OnClickListener {
	/**
	 * Inflated once in onCreateView and reused for as long as this fragment instance lives.
	 */
	private View view;

	/**
	 * The latest page of local events delivered by GetEventsCallback, which is also the gallery's
	 * content.
	 */
	private List<YCEvent> list;
	private TextView localTitle, myTitle, searchTitle;
	private View localSelected, mySelected, searchSelected;
	private MyGallery myGallery;
	private EditText searchEditText;

	private ImageView searchImageView;
	private EventGalleryAdapter eventGalleryAdapter;
	private SearchEventAdapter adapter;

	private TextView myCreateTitleView, myJoinTitleView, myWatcheTitleView,
			titleTextView;
	enum MyEventTypes {
		EVENT_CREATED, EVENT_WATCHED, EVENT_JOINED
	}

	private MyEventTypes myEventType;

	private Button searchBtn;

	/**
	 * The active tab. It starts on local events, so the first onCreateView loads the gallery.
	 */
	private EventListTypes eventListType = EventListTypes.LOCAL_EVENT;

	private View search_parent;
	private ListView searchListView;

	private TextView indexer;

	private View loadMoreView;

	/**
	 * One-based page numbers. A value above 1 when a request is sent makes its callback append
	 * rather than replace, and a failed append steps the counter back by one.
	 */
	private int search_page = 1;
	private int my_event_page = 1;
	/**
	 * Kind of my-event list last requested: 0 joined, 1 created, 2 watched. Load-more reuses it to
	 * fetch the next page of the same kind.
	 */
	private int my_event_type;
	/**
	 * Text of the current search, kept so load-more asks for the next page of the same query.
	 * Opening the search tab sets it to empty.
	 */
	private String query_clause;
	private LinearLayout myEventTitleLayout, pagingLayout, myEventsLayout;

	private View iAttend, iCreated, iWatched;

	/**
	 * Threshold the callbacks compare a returned page against. A page with fewer items than this
	 * marks the footer as having no more.
	 */
	private int pageCount = 10;

	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container,
			Bundle savedInstanceState) {
		// Built only on the first call. Later calls detach the cached view from its previous
		// parent so it can be attached again.
		if (view == null) {
			view = inflater.inflate(R.layout.event_list, container, false);

			view.findViewById(R.id.refresh_text).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							((ITalkToActivity) getActivity()).openMenu();
						}
					});

			localTitle = (TextView) view.findViewById(R.id.selected_title);
			localTitle.setOnClickListener(this);
			localSelected = view.findViewById(R.id.selected_selected);
			searchTitle = (TextView) view.findViewById(R.id.search_title);
			searchTitle.setOnClickListener(this);
			searchSelected = view.findViewById(R.id.search_selected);
			myTitle = (TextView) view.findViewById(R.id.my_title);
			myTitle.setOnClickListener(this);
			mySelected = view.findViewById(R.id.my_selected);
			search_parent = view.findViewById(R.id.list_layout);
			myEventTitleLayout = (LinearLayout) view
					.findViewById(R.id.my_event_title_layout);
			pagingLayout = (LinearLayout) view.findViewById(R.id.paging_layout);
			myEventsLayout = (LinearLayout) view.findViewById(R.id.my_events_layout);

			iAttend = view.findViewById(R.id.i_attend);
			iAttend.setOnClickListener(this);
			iCreated = view.findViewById(R.id.i_created);
			iCreated.setOnClickListener(this);
			iWatched = view.findViewById(R.id.i_watched);
			iWatched.setOnClickListener(this);

			titleTextView = (TextView) view.findViewById(R.id.title_textview);
			myCreateTitleView = (TextView) myEventTitleLayout
					.findViewById(R.id.my_create_title);
			myCreateTitleView.setOnClickListener(this);

			myJoinTitleView = (TextView) myEventTitleLayout
					.findViewById(R.id.my_joined_title);
			myJoinTitleView.setOnClickListener(this);

			myWatcheTitleView = (TextView) myEventTitleLayout
					.findViewById(R.id.my_watch_title);
			myWatcheTitleView.setOnClickListener(this);

			searchBtn = (Button) view.findViewById(R.id.search_btn);
			searchBtn.setOnClickListener(this);

			searchEditText = (EditText) view.findViewById(R.id.search_edit);
			searchEditText.setHint(R.string.search_group);
			searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView v, int actionId,
						KeyEvent event) {
					return false;
				}
			});

			// The footer is inflated without a parent and added to searchListView below. Its tag
			// holds an Integer paging state that Utils.setLoadMoreViewState renders.
			loadMoreView = inflater.inflate(R.layout.load_more, null);
			loadMoreView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					// The tag is set to a state constant before the footer is added, and every
					// callback sets it again, so this cast finds an Integer.
					int state = (Integer) v.getTag();

					// 开始加载
					if (state == Constant.STATE_CANLOADMORE) {
						// Setting the loading state first means a second tap during the request
						// fails the STATE_CANLOADMORE test and starts nothing.
						loadMoreView.setTag(Constant.STATE_LOADING);
						Utils.setLoadMoreViewState(loadMoreView);
						// The counter is increased before the request. For example, after page 1 a
						// tap sends page 2, whose callback has more set to true, so it appends; on
						// failure it sets the counter back to 1.
						if(eventListType == EventListTypes.SEARCH_EVENT){
							search_page = search_page + 1;
							search(query_clause);
						}else if(eventListType == EventListTypes.MY_EVENT){
							my_event_page = my_event_page + 1;
							doMyEventChosen(my_event_type);
						}
					}
				}
			});
			searchListView = (ListView) view.findViewById(R.id.search_event_list);
			searchListView.setDivider(null);
			// The footer is added before setAdapter, which ListView required for footers on older
			// platform versions.
			searchListView.addFooterView(loadMoreView);
			adapter = new SearchEventAdapter(getActivity());
			searchListView.setAdapter(adapter);
			searchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					EventDetailFragment eventDetailFragment = new EventDetailFragment();

					Bundle bundle = new Bundle();

					// The clicked search or my-event item is passed serialized under "event" to
					// the detail fragment.
					bundle.putSerializable("event",
							adapter.getItem(position));
					eventDetailFragment.setArguments(bundle);

					((ITalkToActivity) getActivity()).directToFragment(
							EventListFragment.this, eventDetailFragment);
				}
			});

			// Until a search or my-event page arrives, the footer shows the no-more state and taps
			// on it start nothing.
			loadMoreView.setTag(Constant.STATE_NOMORE);
			Utils.setLoadMoreViewState(loadMoreView);

			myGallery = (MyGallery) view.findViewById(R.id.event_gallery);
			indexer = (TextView) view.findViewById(R.id.tvprogress);

			eventGalleryAdapter = new EventGalleryAdapter(getActivity());
			myGallery.setAdapter(eventGalleryAdapter);

			myGallery.setFadingEdgeLength(0);
			myGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					EventDetailFragment eventDetailFragment = new EventDetailFragment();

					Bundle bundle = new Bundle();

					// The gallery passes its own adapter's item, so the same detail screen opens
					// from either list.
					bundle.putSerializable("event",
							eventGalleryAdapter.getItem(position));
					eventDetailFragment.setArguments(bundle);

					((ITalkToActivity) getActivity()).directToFragment(
							EventListFragment.this, eventDetailFragment);

				}
			});
			myGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id) {

					onPageSelected(position);

				}

				@Override
				public void onNothingSelected(AdapterView<?> arg0) {
				}
			});

			// Loads whichever tab is current; on a fresh fragment that is local events.
			loadEventByType(eventListType);
		} else {
			ViewGroup parent = (ViewGroup) view.getParent();
			if (parent != null) {
				parent.removeView(view);
			}
		}
		return view;
	}

	/**
	 * Highlights the chosen tab and shows either the gallery or the list. Each case sets all three
	 * indicators and title colours, so the previous highlight is cleared. It then starts that
	 * tab's load.
	 */
	private void loadEventByType(EventListTypes type) {
		switch (type) {
		case LOCAL_EVENT:
			myGallery.setVisibility(View.VISIBLE);
			localSelected.setBackgroundResource(R.color.event_title_bg);
			searchSelected.setBackgroundResource(android.R.color.transparent);
			mySelected.setBackgroundResource(android.R.color.transparent);
			localTitle.setTextColor(getResources().getColor(R.color.event_title_bg));
			searchTitle.setTextColor(getResources().getColor(R.color.desc_color));
			myTitle.setTextColor(getResources().getColor(R.color.desc_color));
			search_parent.setVisibility(View.GONE);
			searchListView.setVisibility(View.GONE);
			// Only the gallery is refreshed here; the shared list adapter and the footer keep
			// their earlier contents while hidden.
			loadEvent();
			break;
		case SEARCH_EVENT:

			myGallery.setVisibility(View.GONE);
			searchListView.setVisibility(View.VISIBLE);
			// Entering the search tab lists the first page of results for an empty query.
			search_page = 1;
			query_clause = "";
			search(query_clause);
			search_parent.setVisibility(View.VISIBLE);
			localSelected.setBackgroundResource(android.R.color.transparent);
			searchSelected.setBackgroundResource(R.color.event_title_bg);
			mySelected.setBackgroundResource(android.R.color.transparent);
			localTitle.setTextColor(getResources().getColor(R.color.desc_color));
			searchTitle.setTextColor(getResources().getColor(R.color.event_title_bg));
			myTitle.setTextColor(getResources().getColor(R.color.desc_color));

			break;
		case MY_EVENT:
			myGallery.setVisibility(View.GONE);
			localSelected.setBackgroundResource(android.R.color.transparent);
			searchSelected.setBackgroundResource(android.R.color.transparent);
			mySelected.setBackgroundResource(R.color.event_title_bg);
			localTitle.setTextColor(getResources().getColor(R.color.desc_color));
			searchTitle.setTextColor(getResources().getColor(R.color.desc_color));
			myTitle.setTextColor(getResources().getColor(R.color.event_title_bg));
			search_parent.setVisibility(View.GONE);
			searchListView.setVisibility(View.VISIBLE);
			// Paging is reset, but no request is sent here. The list is fetched when
			// doMyEventChosen is later called with a kind. The cast requires the host activity to
			// be MainActivity.
			my_event_page = 1;
			((MainActivity)getActivity()).showMyEventDialog(this);
			break;

		}
	}

	/**
	 * Static nested class, so it holds no implicit reference to the fragment. A response that
	 * arrives after the fragment is collected is dropped.
	 */
	static class GetEventsCallback extends PageCallback<YCEvent> {
		private final WeakReference<EventListFragment> mFragment;

		public GetEventsCallback(EventListFragment fragment) {
			super(YCEvent.class);
			mFragment = new WeakReference<EventListFragment>(fragment);
		}

		@Override
		public void success(Page<YCEvent> events) {
			EventListFragment fragment = mFragment.get();
			if (fragment == null) {
				return;
			}
			// Clearing before adding means the gallery shows only the newest page. The local tab
			// has no paging.
			fragment.eventGalleryAdapter.clear();
			fragment.list = events.getModelList();
			fragment.eventGalleryAdapter
					.addAll(fragment.list);
			fragment.eventGalleryAdapter.notifyDataSetChanged();
			fragment.onPageSelected(0);
		}

		@Override
		public void failure(RestError error) {
			EventListFragment fragment = mFragment.get();
			// The toast needs a live activity as context, so it is skipped once the fragment has
			// been detached.
			if (fragment == null || fragment.getActivity() == null) {
				return;
			}
			Toast.makeText(fragment.getActivity(), error.getErrorDescription(), Toast.LENGTH_SHORT).show();
		}
	}

	private void loadEvent() {
		YCQuery.getInstance().getEventService()
				.getEvents(new GetEventsCallback(this));
	}

	enum EventListTypes {
		LOCAL_EVENT, SEARCH_EVENT, MY_EVENT
	};

	private void search(String query) {
		// search_page is sent as the page. It also decides the callback's more flag, which is true
		// from page 2 on.
		YCQuery.getInstance()
				.getEventService()
				.searchEvents(query, 0L, search_page, 100,
						(new SearchEventsCallback(this, search_page != 1)));
	}

	private void onPageSelected(int position) {
	}

	/**
	 * Handles every click registered in onCreateView. The local and search tabs reload only when
	 * switching from another tab, while the my tab reloads and shows the chooser dialog on every
	 * tap.
	 */
	@Override
	public void onClick(View view) {
		InputMethodManager imm = (InputMethodManager) getActivity()
				.getApplicationContext().getSystemService(
						Context.INPUT_METHOD_SERVICE);
		switch (view.getId()) {
		case R.id.selected_title:
			if (eventListType != EventListTypes.LOCAL_EVENT) {
				eventListType = EventListTypes.LOCAL_EVENT;
				loadEventByType(eventListType);
			}
			break;
		case R.id.search_title:
			if (eventListType != EventListTypes.SEARCH_EVENT) {
				eventListType = EventListTypes.SEARCH_EVENT;
				loadEventByType(eventListType);
			}
			break;
		case R.id.my_title:
			eventListType = EventListTypes.MY_EVENT;
			loadEventByType(eventListType);
			break;
		// The my-event title entries map to kinds 1 created, 0 joined and 2 watched. Each starts
		// again from page 1 without changing the tab highlight.
		case R.id.my_create_title:
			my_event_page = 1;
			eventListType = EventListTypes.MY_EVENT;
			doMyEventChosen(1);
			break;
		case R.id.my_joined_title:
			my_event_page = 1;
			eventListType = EventListTypes.MY_EVENT;
			doMyEventChosen(0);
			break;
		case R.id.my_watch_title:
			my_event_page = 1;
			eventListType = EventListTypes.MY_EVENT;
			doMyEventChosen(2);
			break;
		// A new search resets to page 1 so its callback replaces the list. The footer shows
		// loading until the response sets a new state, and the trimmed query is kept for
		// load-more.
		case R.id.search_btn:
			loadMoreView.setTag(Constant.STATE_LOADING);
			Utils.setLoadMoreViewState(loadMoreView);
			search_page = 1;
			query_clause = searchEditText.getText().toString().trim();
			search(query_clause);
			// toggleSoftInput flips the soft keyboard's visibility with the HIDE_NOT_ALWAYS flag.
			imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

			break;
		// These shortcuts repeat the MY_EVENT highlighting from loadEventByType but request a kind
		// directly instead of showing the chooser. This one asks for joined events, kind 0.
		case R.id.i_attend:
			myGallery.setVisibility(View.GONE);
			localSelected.setBackgroundResource(android.R.color.transparent);
			searchSelected.setBackgroundResource(android.R.color.transparent);
			mySelected.setBackgroundResource(R.color.event_title_bg);
			localTitle.setTextColor(getResources().getColor(R.color.desc_color));
			searchTitle.setTextColor(getResources().getColor(R.color.desc_color));
			myTitle.setTextColor(getResources().getColor(R.color.event_title_bg));
			search_parent.setVisibility(View.GONE);
			searchListView.setVisibility(View.VISIBLE);
			my_event_page = 1;
			eventListType = EventListTypes.MY_EVENT;
			doMyEventChosen(0);

			
			break;
		// Same as the shortcut above, but for created events, kind 1.
		case R.id.i_created:
			myGallery.setVisibility(View.GONE);
			localSelected.setBackgroundResource(android.R.color.transparent);
			searchSelected.setBackgroundResource(android.R.color.transparent);
			mySelected.setBackgroundResource(R.color.event_title_bg);
			localTitle.setTextColor(getResources().getColor(R.color.desc_color));
			searchTitle.setTextColor(getResources().getColor(R.color.desc_color));
			myTitle.setTextColor(getResources().getColor(R.color.event_title_bg));
			search_parent.setVisibility(View.GONE);
			searchListView.setVisibility(View.VISIBLE);
			my_event_page = 1;
			eventListType = EventListTypes.MY_EVENT;
			doMyEventChosen(1);
			
			break;

		// Same again for watched events, kind 2.
		case R.id.i_watched:
			myGallery.setVisibility(View.GONE);
			localSelected.setBackgroundResource(android.R.color.transparent);
			searchSelected.setBackgroundResource(android.R.color.transparent);
			mySelected.setBackgroundResource(R.color.event_title_bg);
			localTitle.setTextColor(getResources().getColor(R.color.desc_color));
			searchTitle.setTextColor(getResources().getColor(R.color.desc_color));
			myTitle.setTextColor(getResources().getColor(R.color.event_title_bg));
			search_parent.setVisibility(View.GONE);
			searchListView.setVisibility(View.VISIBLE);
			my_event_page = 1;
			eventListType = EventListTypes.MY_EVENT;
			doMyEventChosen(2);
			
			break;
		
		}
	}

	/**
	 * This callback holds the fragment weakly. On success a first page replaces the list, and a
	 * later page is appended to it.
	 */
	public class SearchEventsCallback extends BaseCallback<List<SearchEvent>> {
		/**
		 * Passed by search() as search_page != 1, so it is true only for pages after the first.
		 */
		private boolean more = false;
		private final WeakReference<EventListFragment> mFragment;

		public SearchEventsCallback(EventListFragment fragment, boolean more) {
			mFragment = new WeakReference<EventListFragment>(fragment);
			this.more = more;
		}

		@Override
		public void success(List<SearchEvent> searchEvents) {
			EventListFragment fragment = mFragment.get();
			if (fragment == null) {
				return;
			}

			if (!more) {
				fragment.adapter.clear();
			}
			fragment.adapter.addAll(searchEvents);
			fragment.adapter.notifyDataSetChanged();
			// A page shorter than pageCount ends paging; a full one lets the footer load the next.
			fragment.loadMoreView.setTag(searchEvents.size() < fragment.pageCount ? Constant.STATE_NOMORE : Constant.STATE_CANLOADMORE);
			Utils.setLoadMoreViewState(fragment.loadMoreView);
		}

		/**
		 * Failures keep the list's previous contents. A failed later page is rolled back so the
		 * footer can ask for it again.
		 */
		@Override
		public void failure(RestError error) {
			EventListFragment fragment = mFragment.get();
			if (fragment == null) {
				return;
			}
			// For example, if page 3 fails, search_page goes from 3 back to 2 and the footer
			// becomes tappable, so the next tap asks for page 3 again.
			if (more) {
				fragment.search_page--;
			}
			// A failed first page leaves the footer in the no-more state.
			fragment.loadMoreView.setTag(more ? Constant.STATE_CANLOADMORE : Constant.STATE_NOMORE);
			Utils.setLoadMoreViewState(fragment.loadMoreView);
		}
	}


	/**
	 * Same paging logic as SearchEventsCallback, but it serves the user's own events and rolls
	 * back my_event_page instead of search_page.
	 */
	public class MyEventCallback extends BaseCallback<List<SearchEvent>> {
		private boolean more = false;
		private final WeakReference<EventListFragment> mFragment;

		public MyEventCallback(EventListFragment fragment, boolean more) {
			mFragment = new WeakReference<EventListFragment>(fragment);
			this.more = more;
		}

		@Override
		public void success(List<SearchEvent> searchEvents) {
			EventListFragment fragment = mFragment.get();
			if (fragment == null) {
				return;
			}
			if (!more) {
				fragment.adapter.clear();
			}
			fragment.adapter.addAll(searchEvents);
			fragment.adapter.notifyDataSetChanged();
			// With pageCount 10, a page of 7 events sets STATE_NOMORE. A page of 10 or more sets
			// STATE_CANLOADMORE, letting the footer request my_event_page + 1.
			fragment.loadMoreView.setTag(searchEvents.size() < fragment.pageCount ? Constant.STATE_NOMORE : Constant.STATE_CANLOADMORE);
			Utils.setLoadMoreViewState(fragment.loadMoreView);
		}

		@Override
		public void failure(RestError error) {
			EventListFragment fragment = mFragment.get();
			if (fragment == null) {
				return;
			}
			// Only an appended page is rolled back; a failed page 1 keeps the counter at 1.
			if (more) {
				fragment.my_event_page--;
			}
			fragment.loadMoreView.setTag(more ? Constant.STATE_CANLOADMORE : Constant.STATE_NOMORE);
			Utils.setLoadMoreViewState(fragment.loadMoreView);
		}
	}
	
	/**
	 * Stores the kind so load-more can repeat it, then requests page my_event_page of that kind.
	 * The request uses the access token and user id from sharedPreferences, which default to ""
	 * and 0. Kinds 0, 1 and 2 map to "joined", "created" and "watched". Any other value is stored
	 * but sends no request.
	 */
	public void doMyEventChosen(int my_event_type) {
		this.my_event_type = my_event_type;
		// The caller sets my_event_page: 1 for a new list, or the next page for load-more.
		switch (my_event_type) {
		case 0: // 我参与

			YCQuery.getInstance()
					.getUserService()
					.getMyEvent(
							sharedPreferences.getString("access_token", ""),
							sharedPreferences.getInt("user_id", 0), "joined",
							my_event_page, new MyEventCallback(this, my_event_page != 1));
			break;
		case 1: // 我创建
			YCQuery.getInstance()
					.getUserService()
					.getMyEvent(
							sharedPreferences.getString("access_token", ""),
							sharedPreferences.getInt("user_id", 0), "created",
							my_event_page, new MyEventCallback(this, my_event_page != 1));
			break;
		case 2: // 我关注
			YCQuery.getInstance()
					.getUserService()
					.getMyEvent(
							sharedPreferences.getString("access_token", ""),
							sharedPreferences.getInt("user_id", 0), "watched",
							my_event_page, new MyEventCallback(this, my_event_page != 1));
			break;
		}
	}

}
