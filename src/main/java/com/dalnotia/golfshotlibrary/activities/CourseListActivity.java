/*
 * Shows the courses at one facility, identified by the name, country, state and city carried in
 * the launching intent, and collects a front course and an optional back course before opening the
 * tee box list. Row taps drive a small selection state machine over mFrontCourse and mBackCourse,
 * with dialogs whose buttons either continue, clear the selection or wait for a second tap.
 * Resetting the list adapter makes the rows rebind so the chosen courses are highlighted. Every
 * hand-off to the tee box screen clears both selections afterwards.
 */
package com.dalnotia.golfshotlibrary.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dalnotia.golfshotlibrary.R;
import com.dalnotia.golfshotlibrary.interop.Core;
import com.dalnotia.golfshotlibrary.layout.CourseItemListItemViewHolder;
import com.dalnotia.golfshotlibrary.layout.IObjectListAdapterConnector;
import com.dalnotia.golfshotlibrary.layout.ObjectListAdapter;
import com.dalnotia.golfshotlibrary.models.CourseOverview;
import com.dalnotia.golfshotlibrary.models.EventLog;
import com.dalnotia.golfshotlibrary.models.Facility;
import com.dalnotia.golfshotlibrary.utility.GolfshotGPSApplication;

import java.util.List;

public class CourseListActivity extends BaseActivity implements IObjectListAdapterConnector<CourseOverview, CourseItemListItemViewHolder> {

	/**
	 * Intent extra keys; createIntent writes them and onCreate reads them back, so the two must
	 * stay in step.
	 */
	private final static String FACILITY_NAME = "facilityName";
	private final static String COUNTRY = "country";
	private final static String STATE = "state";
	private final static String CITY = "city";
	
	private ObjectListAdapter<CourseOverview, CourseItemListItemViewHolder> mAdapter;
	private ListView mCourseListView;
	private TextView mFacilityNameTextView;
	private TextView mLocationTextView;
	
	/**
	 * Current selections: both null means nothing is chosen, front alone is a pending or nine-hole
	 * pick, and both set make a combined round, possibly the same course twice.
	 */
	private CourseOverview mBackCourse;
	private CourseOverview mFrontCourse;	
	
	private String mFacilityName;
	private String mCountry;
	private String mState;
	private String mCity;
	
	public static Intent createIntent(Context context, Facility facility) {
		Intent intent = new Intent(context, CourseListActivity.class);
		intent.putExtra(FACILITY_NAME, facility.getName());
		intent.putExtra(COUNTRY, facility.getCountry());
		intent.putExtra(STATE, facility.getState());
		intent.putExtra(CITY, facility.getCity());

		return intent;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.course_list);
		
		mFacilityName = getIntent().getStringExtra(FACILITY_NAME);
		mCountry = getIntent().getStringExtra(COUNTRY);
		mState = getIntent().getStringExtra(STATE);
		mCity = getIntent().getStringExtra(CITY);
		
		mFacilityNameTextView = (TextView)findViewById(R.id.FacilityNameTextView);
		mLocationTextView = (TextView)findViewById(R.id.LocationTextView);
		mCourseListView = (ListView)findViewById(R.id.CourseList);

		// US and Canadian facilities show city and state, others city and country; e.g. Austin,
		// TX, US gives Austin, TX while a facility in GB shows its city followed by GB.
		String displayLocation = mCity;
		if (mCountry.equals("US") || mCountry.equals("CA"))
			displayLocation += ", " + mState;
		else
			displayLocation += ", " + mCountry;		

		mFacilityNameTextView.setText(mFacilityName);
		mLocationTextView.setText(displayLocation);
		
		List<CourseOverview> data = CourseOverview.findByFacility(mFacilityName, mCountry, mState, mCity);
		mAdapter = new ObjectListAdapter<CourseOverview, CourseItemListItemViewHolder>(this, data, R.layout.course_list_item, this);
		mCourseListView.setAdapter(mAdapter);
		
		// In the lite build the GPS is stopped once this list is created.
		if (Core.isLiteApp())
			GolfshotGPSApplication.getSharedApplication().stopGPS();
	}
	
	@Override
	protected void onResume() {
		super.onResume();

		EventLog.logPageView(getClass());
	}

	@Override
	public CourseItemListItemViewHolder bindHolder(View view, CourseOverview data,
			CourseItemListItemViewHolder viewHolder, int position) {
		if (viewHolder == null) {
			viewHolder = new CourseItemListItemViewHolder();
			viewHolder.parse(view);
			view.setOnClickListener(onItemClicked);
		}
		
		// The highlight uses reference equality, so only the very objects stored from tapped rows
		// match; the click listener is attached once, when a holder is first created.
		viewHolder.bind(data, (mFrontCourse == data || mBackCourse == data));
		return viewHolder;
	}
	
	private View.OnClickListener onItemClicked = new View.OnClickListener() {
		public void onClick(View v) {
			CourseItemListItemViewHolder holder = (CourseItemListItemViewHolder) v.getTag();
			CourseOverview course = holder.getCourseOverview();
			
			// Cases in order: a nine-hole first pick asks how many holes; tapping the front course
			// again proposes playing it twice; a second pick that isn't nine holes is refused;
			// otherwise an eighteen-hole first pick or a second nine-hole course goes straight on.
			if (course.getHoleCount() == 9 && mFrontCourse == null) {
				// The dialog is asynchronous, so mFrontCourse is set before any of its buttons can
				// run; resetting the adapter then redraws the row as selected.
				showSelectMultipleCoursesPrompt();
				mFrontCourse = course;
				mCourseListView.setAdapter(mAdapter);
			} else if (mFrontCourse != null && mFrontCourse.getId() == course.getId()) {
				mBackCourse = course;
				showSameCoursePrompt();
			} else if (mFrontCourse != null && course.getHoleCount() != 9) {
				showNineHoleCoursePrompt();
			} else {
				if (mFrontCourse == null)
					mFrontCourse = course;
				else
					mBackCourse = course;
				showTeeboxSelectActivity();
			}
		}
	};
	
	private DialogInterface.OnClickListener onEighteenClicked = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			// Counts the nine-hole courses at the facility; with exactly one, its nine is played
			// twice, otherwise the dialog closes with the front course still selected so a second
			// tap supplies the back nine, e.g. two nine-hole courses give a count of 2.
			List<CourseOverview> courses = CourseOverview.findByFacility(mFacilityName,
					mCountry, mState, mCity);
			int ninerCourses = 0;

			for (CourseOverview course : courses) {
				if (course.getHoleCount() == 9)
					ninerCourses++;
			}

			if (ninerCourses == 1) {
				mBackCourse = mFrontCourse;
				showTeeboxSelectActivity();
			}
		}
	};

	private DialogInterface.OnClickListener onOKClicked = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			// NOOP
		}
	};
	
	private DialogInterface.OnClickListener onNineHolesClicked = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			// Continues with only the front course; mBackCourse is still null here.
			showTeeboxSelectActivity();
		}
	};

	private DialogInterface.OnClickListener onCancelClicked = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			clearSelections();
		}
	};

	private DialogInterface.OnClickListener onYesClicked = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			showTeeboxSelectActivity();
		}
	};

	private DialogInterface.OnClickListener onNoClicked = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			// Declining the repeat keeps the front course and waits for a different back course.
			mBackCourse = null;
		}
	};
	
	@Override
	public boolean matchesFilter(CourseOverview item, CharSequence constraint) {
		return false;
	}

	private void clearSelections() {
		mFrontCourse = null;
		mBackCourse = null;
		// Re-setting the adapter makes every row rebind and drop its highlight.
		mCourseListView.setAdapter(mAdapter);
	}
	
	private void showTeeboxSelectActivity() {
		Intent intent = TeeboxListActivity.createIntent(getApplicationContext(), mFacilityName,
				mFrontCourse, mBackCourse);

		startActivity(intent);
		// Cleared after launch so that returning to this list starts a fresh selection; the intent
		// has already been built from both courses.
		clearSelections();
	}
	
	private void showSelectMultipleCoursesPrompt() {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);

		alert.setTitle(R.string.PlayingHolesAlertCaption);
		alert.setPositiveButton(R.string.EighteenHoles, onEighteenClicked);
		alert.setNeutralButton(R.string.NineHoles, onNineHolesClicked);
		alert.setNegativeButton(R.string.Cancel, onCancelClicked);
		alert.show();
	}

	private void showSameCoursePrompt() {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);

		alert.setTitle(R.string.PlayingSameCourseTitle);
		alert.setMessage(R.string.PlayingSameCourse);
		alert.setPositiveButton(R.string.Yes, onYesClicked);
		alert.setNegativeButton(R.string.No, onNoClicked);
		alert.show();
	}

	private void showNineHoleCoursePrompt() {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);

		alert.setTitle(R.string.Error);
		alert.setMessage(R.string.ChooseNineHoles);
		alert.setPositiveButton(R.string.Ok, onOKClicked);
		alert.show();
	}	


	
}
