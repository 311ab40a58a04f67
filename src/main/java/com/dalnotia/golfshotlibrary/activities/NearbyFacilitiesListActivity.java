/*
 * Shows golf facilities near the device's current GPS fix, filled in by a background search that
 * delivers results in batches. onResume registers for location updates and passes the current fix
 * to onLocationChanged, which starts one AsyncTask per new position. The task pulls batches from
 * the Facility nearby search, and each batch is merged in sorted order into mData on the UI
 * thread. When the search ends, the complete sorted list replaces mData. bindScreen shows either a
 * single loading row or the real list, which the filter box narrows by name. The Recent and Browse
 * buttons replace this screen with sibling lists.
 */
package com.dalnotia.golfshotlibrary.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.dalnotia.golfshotlibrary.R;
import com.dalnotia.golfshotlibrary.interop.Core;
import com.dalnotia.golfshotlibrary.layout.FacilityListItem;
import com.dalnotia.golfshotlibrary.layout.IObjectListAdapterConnector;
import com.dalnotia.golfshotlibrary.layout.ObjectListAdapter;
import com.dalnotia.golfshotlibrary.layout.UIHelpers;
import com.dalnotia.golfshotlibrary.models.EventLog;
import com.dalnotia.golfshotlibrary.models.Facility;
import com.dalnotia.golfshotlibrary.models.Settings;
import com.dalnotia.golfshotlibrary.utility.GolfshotGPSApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class NearbyFacilitiesListActivity extends BaseActivity
		implements TextWatcher, LocationListener, IObjectListAdapterConnector<Facility, FacilityListItem> {
	private EditText mFilterEditText;
	private Button mRecentButton;
	private Button mNearbyButton;
	private Button mBrowseButton;
	private ListView mFacilityList;

	/**
	 * Each adapter is created the first time it is needed and reused after that through setData.
	 */
	private ObjectListAdapter<Facility, FacilityListItem> mAdapter;
	private ObjectListAdapter<Facility, FacilityListItem> mPlaceholderAdapter;

	/**
	 * Null until the first batch or a finished search arrives; while it is null, bindScreen shows
	 * the loading row.
	 */
	private SortedArrayList<Facility> mData;
	/**
	 * Set once the first search completes. After that, batches from later searches are not merged
	 * in, and the list changes only when a search finishes.
	 */
	private boolean mHasPopulatedNearby = false;
	/**
	 * Limits the no-courses dialog to once per activity instance.
	 */
	private boolean noCoursesAlertShown = false;
	/**
	 * The fix the last search started from; a new fix with the same latitude and longitude starts
	 * no search.
	 */
	private Location mPreviousLocation = null;
	/**
	 * The last filter text typed while the real adapter existed; it is reapplied whenever the list
	 * is rebound or grows.
	 */
	private CharSequence currentFilter = "";
	/**
	 * The running search, or null; while it is non-null, onLocationChanged starts no new search.
	 */
	private AsyncTask<Object, List<Facility>, SortedArrayList<Facility>> mTask = null;

	private AdapterView.OnItemClickListener onAdapterViewItemClicked = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
			FacilityListItem holder = (FacilityListItem) view.getTag();

			if (holder.getFacility().getFake() == false) {
				// A running search is cancelled before the course list opens, so it stops fetching
				// batches.
				if (mTask != null) {
					mTask.cancel(true);
				}

				Intent intent = CourseListActivity.createIntent(getApplicationContext(), holder.getFacility());
				startActivity(intent);
			}
		}
	};

	private View.OnClickListener onRecentClicked = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			// Switch to the recent facilities list.
			Intent intent = RecentFacilitiesListActivity.createIntent(getApplicationContext());
			startActivity(intent);
			finish();
			// This screen is finished and replaced by the recent list, with a fade between the
			// two.
			UIHelpers.safeOverridePendingTransition(
					NearbyFacilitiesListActivity.this, android.R.anim.fade_in, android.R.anim.fade_out);
		}
	};

	private View.OnClickListener onBrowseClicked = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			Intent intent = RegionListActivity.createIntent(getApplicationContext(), null);
			startActivity(intent);
			finish();
			UIHelpers.safeOverridePendingTransition(
					NearbyFacilitiesListActivity.this, android.R.anim.fade_in, android.R.anim.fade_out);
		}
	};

	private DialogInterface.OnClickListener onYesClicked = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface arg0, int arg1) {
			// Yes on the no-courses dialog does the same as the Browse button: it opens the region
			// list and finishes this screen.
			Intent intent = RegionListActivity.createIntent(getApplicationContext(), null);
			startActivity(intent);
			finish();
		}
	};

	private DialogInterface.OnClickListener onNoClicked = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface arg0, int arg1) {
			// Do nothing.
		}
	};

	public static Intent createIntent(Context context) {
		return new Intent(context, NearbyFacilitiesListActivity.class);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.facilities_list);

		mFilterEditText = (EditText)findViewById(R.id.FilterEditText);
		mFacilityList = (ListView)findViewById(R.id.FacilitiesListView);
		mRecentButton = (Button)findViewById(R.id.RecentButton);
		mNearbyButton = (Button)findViewById(R.id.NearbyButton);
		mBrowseButton = (Button)findViewById(R.id.BrowseButton);

		mFilterEditText.addTextChangedListener(this);
		mRecentButton.setOnClickListener(onRecentClicked);
		mBrowseButton.setOnClickListener(onBrowseClicked);

		// Force attributes to match the active page.
		mNearbyButton.setBackgroundResource(R.drawable.scorecard_button_active);
		mRecentButton.setBackgroundResource(R.drawable.scorecard_button);
		mBrowseButton.setBackgroundResource(R.drawable.scorecard_button);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// GPS is started and the listener is added here and removed in onPause, so updates arrive
		// only while the screen is in front.
		GolfshotGPSApplication.getSharedApplication().startGPS();
		GolfshotGPSApplication.getSharedApplication().addLocationListener(this);

		Location location = GolfshotGPSApplication.getSharedApplication().getLocation();
		// The current fix may be null; onLocationChanged then only binds the screen, showing the
		// loading row until a fix arrives.
		onLocationChanged(location);

		EventLog.logPageView(getClass());
	}

	@Override
	protected void onPause() {
		GolfshotGPSApplication.getSharedApplication().removeLocationListener(this);

		if (mTask != null) {
			// Cancelling stops the loop between batches, and the task's onCancelled clears mTask
			// so the next onResume can start a search.
			mTask.cancel(true);
		}

		super.onPause();
	}

	@Override
	protected void onDestroy() {
		GolfshotGPSApplication.getSharedApplication().removeLocationListener(this);

		super.onDestroy();
	}

	/**
	 * Binds the data to the screen controls.
	 */
	private void bindScreen() {
		if (mData != null) {
			mFilterEditText.setVisibility(View.VISIBLE);
			// Real results use mAdapter. The placeholder uses mPlaceholderAdapter, which gets no item click
			// listener.
			if (mAdapter == null) {
				mAdapter = new ObjectListAdapter<Facility, FacilityListItem>(this, mData, R.layout.facility_item, this);
				mFacilityList.setAdapter(mAdapter);
				mFacilityList.setTextFilterEnabled(true);
				mFacilityList.setOnItemClickListener(onAdapterViewItemClicked);
			} else {
				mAdapter.setData(mData);
			}

			// A filter typed earlier is reapplied to the new data; with an empty filter the
			// adapter shows mData unfiltered.
			if (!currentFilter.equals("")) {
				mAdapter.getFilter().filter(currentFilter);
			}

			// mData is only empty here after a search finished with no results, because progress
			// batches always add at least one facility. The dialog then offers browsing by region.
			if (mData.size() == 0 && !noCoursesAlertShown) {
				noCoursesAlertShown = true;

				AlertDialog.Builder alert = new AlertDialog.Builder(this);
				alert.setPositiveButton(R.string.Yes, onYesClicked);
				alert.setNegativeButton(R.string.No, onNoClicked);
				alert.setMessage(R.string.NoNearbyCoursesMessage);
				alert.setTitle(R.string.NoNearbyCoursesTitle);
				alert.show();
			}
		} else {
			// The loading row is one fake Facility whose name holds the loading text; the filter
			// box is hidden while it shows.
			List<Facility> data = new ArrayList<Facility>();
			Facility facility = new Facility();

			facility.setName(Core.string(R.string.FindingNearbyFacilities) + "\n" + Core.string(R.string.PleaseWait) + "...");
			facility.setFake(true);
			data.add(facility);

			mFilterEditText.setVisibility(View.GONE);
			if (mPlaceholderAdapter == null) {
				mPlaceholderAdapter = new ObjectListAdapter<Facility, FacilityListItem>(this, data, R.layout.facility_item, this);
				mFacilityList.setAdapter(mPlaceholderAdapter);
				mFacilityList.setTextFilterEnabled(true);
			} else {
				mPlaceholderAdapter.setData(data);
			}
		}
	}

	@Override
	public FacilityListItem bindHolder(View view, Facility data,
			FacilityListItem viewholder, int position) {
		// A null holder means the row view is new, so its child views are looked up once; recycled
		// rows keep their holder and are only rebound.
		if (viewholder == null) {
			viewholder = new FacilityListItem();
			viewholder.parse(view);
		}
		viewholder.bind(data);
		view.setTag(data);

		return viewholder;
	}

	@Override
	public boolean matchesFilter(Facility item, CharSequence constraint) {
		// Case-insensitive substring match on the name in the default locale; for example "oak"
		// matches "Green Oak Club".
		return item.getName().toLowerCase(Locale.getDefault()).contains(constraint.toString().toLowerCase(Locale.getDefault()));
	}

	@Override
	public void onLocationChanged(Location location) {
		if (location != null) {

			// Don't create another task if there is one running.
			// Make sure that if this has a new location, this is different from the previous location.
			if (mTask == null) {
				// Do we have a previous location that we use to compare to the new location?
				if (mPreviousLocation == null || mPreviousLocation.getLatitude() != location.getLatitude() ||
						mPreviousLocation.getLongitude() != location.getLongitude()) {
					// At most one task exists at a time, and each one searches from the single fix
					// passed to execute.
					mTask = new AsyncTask<Object, List<Facility>, SortedArrayList<Facility>>() {
						@Override
						protected SortedArrayList<Facility> doInBackground(Object... params) {
							Location location = (Location) params[0];
							SortedArrayList<Facility> data = new SortedArrayList<Facility>();
							Settings settings = Settings.find();
							// A distance type of 1 selects kilometres; any other value selects
							// miles, and the unit string is passed with every batch request.
							boolean metricSystem = (settings.getDistanceType() == 1);
							String distanceUnit = metricSystem ? Core.string(R.string.Kilometers) : Core.string(R.string.Miles);
							boolean done = false;
							List<Facility> results;

							// Start the nearby search.
							Facility.startFindNearby(location.getLatitude(), location.getLongitude());

							// Collect results until none are left or the task is cancelled.
							while (isCancelled() == false && done == false) {
								// The calls run in this order: start, repeated fetches until a
								// null or empty batch or cancellation, then endFindNearby. The
								// loop only exits normally, so the end call runs after
								// cancellation too.
								results = Facility.getNextNearbyResults(metricSystem, distanceUnit);
								if (results != null && results.size() > 0) {
									for (Facility facility : results) {
										data.insertSorted(facility);
									}

									// Each batch is also sent to onProgressUpdate, which merges it
									// into mData, a separate list from the one built here.
									this.publishProgress(results);
								} else {
									done = true;
								}
							}

							// Clean up.
							Facility.endFindNearby();

							return data;
						}

						@Override
						protected void onProgressUpdate(List<Facility>... v) {
							// Create a new array if we have nothing already.
							if (mData == null) {
								mData = new SortedArrayList<Facility>();
							}

							// Only if we have NOT already displayed the facilities do we want to append these new ones.
							if (mHasPopulatedNearby == false) {
								// Merging keeps mData sorted while batches arrive, so the visible
								// list never needs a full re-sort.
								for (Facility facility : v[0]) {
									mData.insertSorted(facility);
								}
								// currentFilter becomes non-empty only once mAdapter exists, so
								// refiltering here never meets a null adapter.
								if (!currentFilter.equals("")) {
									mAdapter.getFilter().filter(currentFilter);
								} else {
									// On the first batch with no filter, bindScreen swaps the
									// loading row for the real adapter.
									bindScreen();
								}
							}
						}

						@Override
						protected void onCancelled() {
							mTask = null;
							// The search did not finish, so the same fix searches again.
							mPreviousLocation = null;
						}

						@Override
						protected void onPostExecute(SortedArrayList<Facility> data) {
							mTask = null;
							// The complete list from the background replaces the list built up
							// from progress batches.
							mData = data;
							mHasPopulatedNearby = true;

							// bindScreen hands the list to the adapter and reapplies a typed filter.
							bindScreen();
						}
					};

					// The fix becomes the comparison point for later updates as soon as its search
					// starts.
					mTask.execute(location);
					mPreviousLocation = location;
				}
			}
		} else {
			// Without a fix no search starts; bindScreen shows the loading row, or the last list
			// if one exists.
			bindScreen();
		}
	}

	@Override
	public void onProviderDisabled(String arg0) {
	}

	@Override
	public void onProviderEnabled(String arg0) {
	}

	@Override
	public void onStatusChanged(String arg0, int arg1, Bundle arg2) {
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Text typed before the real list exists is neither stored nor applied; the filter box is
		// hidden during that time.
		if (mAdapter != null) {
			currentFilter = s;
			mAdapter.getFilter().filter(s);
		}
	}

	/**
	 * An ArrayList kept in ascending order by insertion sort. T must implement Comparable, or the
	 * cast in insertSorted throws ClassCastException.
	 */
	private class SortedArrayList<T> extends ArrayList<T>
	{
		private static final long serialVersionUID = 1L;

		public void insertSorted(T value)
		{
			// Example: inserting 2 into [1, 3, 5] gives [1, 3, 5, 2], then [1, 3, 2, 5], then [1,
			// 2, 3, 5], stopping because 2 is not less than 1. An equal value also stops the loop,
			// so a new item lands after existing equal items.
			add(value);
			Comparable<T> cmp = (Comparable<T>) value;
			for (int i = size() - 1; i > 0 && cmp.compareTo(get(i - 1)) < 0; i--) {
				T tmp = get(i);
				set(i, get(i - 1));
				set(i - 1, tmp);
			}
		}
	}
}
