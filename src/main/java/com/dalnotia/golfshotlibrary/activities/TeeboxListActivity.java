package com.dalnotia.golfshotlibrary.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dalnotia.golfshotlibrary.R;
import com.dalnotia.golfshotlibrary.layout.IObjectListAdapterConnector;
import com.dalnotia.golfshotlibrary.layout.ObjectListAdapter;
import com.dalnotia.golfshotlibrary.layout.TeeboxViewHolder;
import com.dalnotia.golfshotlibrary.models.CourseOverview;
import com.dalnotia.golfshotlibrary.models.EventLog;
import com.dalnotia.golfshotlibrary.models.Settings;
import com.dalnotia.golfshotlibrary.models.Teebox;

import java.util.List;

/**
 * This class displays a list of teeboxes for a facility and course. It allows
 * the user to select the teebox from which he/she will be starting.
 * 
 */
public class TeeboxListActivity extends BaseActivity implements IObjectListAdapterConnector<Teebox, TeeboxViewHolder> {

	/*
	 * INTENT PARAM KEY CONSTANTS
	 */
	private static final String FACILITY_NAME = "facilityName";
	private static final String FRONT_COURSE_ID = "frontCourseId";
	/**
	 * Both ends read this key only through the constant, so its text only needs to stay distinct
	 * from the other keys.
	 */
	private static final String FRONT_COURSE_NAME = "frountCourseName";
	private static final String BACK_COURSE_ID = "backCourseId";
	private static final String BACK_COURSE_NAME = "backCourseName";
	private static final String COURSE_INDEX = "courseIndex";
	private static final String FRONT_TEEBOX = "frontTeebox";
	
	/*
	 * PRIVATE FIELD DECLARATIONS
	 */
	private TextView mFacilityNameTextView;
	private TextView mCourseNameTextView;
	private String mFacilityName;
	/**
	 * Index 0 is the front course and 1 the back course. A null back name means a single-course
	 * round.
	 */
	private String[] mCourseId = new String[2];
	private String[] mCourseName = new String[2];
	private int mCourseIndex;
	private boolean mMetricSystem;


	/**
	 * Create the intents that is required to launch this activity.
     * <p/>
     * The final param <i>courseIndex</i> is not publicly exposed because it
     * refers to front or back nine only and really means nothing to developers
     * and is only required to allow for internal use only and proper logic
     * implementation.
	 * @param context Context of application.
	 * @param facilityName
	 * @param frontCourseOverview
	 * @param backCourseOverview
	 * @return The Intent to launch TeeboxListActivity.
	 */
	public static Intent createIntent(Context context, String facilityName, CourseOverview frontCourseOverview, CourseOverview backCourseOverview) {
        // A round always starts at index 0 with no front teebox. A single course leaves the back
        // id and name null.
        if (backCourseOverview == null) {
            return createIntent(context,
                    facilityName,
                    frontCourseOverview.getId(),
                    frontCourseOverview.getName(),
                    null,
                    null,
                    0,
                    null);
        } else {
            return createIntent(context,
                    facilityName,
                    frontCourseOverview.getId(),
                    frontCourseOverview.getName(),
                    backCourseOverview.getId(),
                    backCourseOverview.getName(),
                    0,
                    null);
        }
	}

    /**
     * Create the intents that is required to launch this activity.
     * @param context Context of application.
     * @param facilityName The name of the facility.
     * @param frontCourseId The id of the front course.
     * @param frontCourseName The name of the front course.
     * @param backCourseId The id of the back course.
     * @param backCourseName The name of the back course.
     * @param courseIndex Signifies whether to display the front or back teeboxes.
     * @param frontTeebox The name of the selected front teebox.
     * @return The Intent to launch TeeboxListActivity.
     */
	private static Intent createIntent(Context context,
			String facilityName,
			String frontCourseId,
			String frontCourseName,
			String backCourseId,
			String backCourseName,
            int courseIndex,
            String frontTeebox) {
		
		// Null values are still written as extras and come back as null from getStringExtra, which
		// onCreate treats as the single-course signal.
		Intent i = new Intent(context, TeeboxListActivity.class);
		i.putExtra(FACILITY_NAME, facilityName);
		i.putExtra(FRONT_COURSE_ID, frontCourseId);
		i.putExtra(FRONT_COURSE_NAME, frontCourseName);
		i.putExtra(BACK_COURSE_ID, backCourseId);
		i.putExtra(BACK_COURSE_NAME, backCourseName);
		i.putExtra(COURSE_INDEX, courseIndex);
        i.putExtra(FRONT_TEEBOX, frontTeebox);
		return i;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// initialize view
		setContentView(R.layout.teebox_list);
		
		/*
		 * GET ID REFERENCES
		 */
		mFacilityNameTextView = (TextView)findViewById(R.id.FacilityNameTextView);
		mCourseNameTextView = (TextView)findViewById(R.id.CourseNameTextView);
		
		/*
		 * INITIAL VIEW WORK
		 */
		mFacilityName = getIntent().getStringExtra(FACILITY_NAME);				
		mCourseId[0] = getIntent().getStringExtra(FRONT_COURSE_ID);
		mCourseName[0] = getIntent().getStringExtra(FRONT_COURSE_NAME);
		mCourseId[1] = getIntent().getStringExtra(BACK_COURSE_ID);
		mCourseName[1] = getIntent().getStringExtra(BACK_COURSE_NAME);
		// A missing index defaults to 0, the front course.
		mCourseIndex = getIntent().getIntExtra(COURSE_INDEX, 0);
		mFacilityNameTextView.setText(mFacilityName);
		
		// A single course shows its plain name; with two courses the label names the nine being
		// chosen, for example "Back Nine (Lakes)".
		if(mCourseName[1] == null) {
			mCourseNameTextView.setText(mCourseName[mCourseIndex]);
		} else if (mCourseIndex == 0) {
			mCourseNameTextView.setText("Front Nine (" + mCourseName[mCourseIndex] + ")");
		} else {
			mCourseNameTextView.setText("Back Nine (" + mCourseName[mCourseIndex] + ")");
		}
		
		// check unit type
		Settings settings = Settings.find();
		// Only distance type 1 is treated as metric; any other value shows non-metric distances.
		mMetricSystem = settings.getDistanceType() == 1;
					
		/*
		 * CONSTRUCT MODEL
		 */					
		List<Teebox> data = Teebox.findByCourseId(mCourseId[mCourseIndex]);
			
		/*
		 * CONSTRUCT ADAPTER AND LOAD LIST VIEW
		 */		
		ObjectListAdapter<Teebox, TeeboxViewHolder> adapter = new ObjectListAdapter<Teebox, TeeboxViewHolder>(
                this,
                data,
                R.layout.teebox_list_item,
                this);

		ListView listView = (ListView)findViewById(R.id.TeeboxList);
		listView.setAdapter(adapter);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// log page view
		EventLog.logPageView(getClass());
	}
	
	/*
	 * IOBJECTLISTADAPTERCONNECTOR
	 */	
	
	@Override
	public TeeboxViewHolder bindHolder(View view, Teebox data, TeeboxViewHolder viewHolder,	int position) {
		// The holder and click listener are set up once per new row view. Recycled views arrive
		// with their holder and are only rebound.
		if(viewHolder == null) {
			viewHolder = new TeeboxViewHolder();
			viewHolder.parse(view);
			view.setOnClickListener(onItemClicked);
		}
		// Binding runs every time, because a recycled view may now show a different teebox.
		viewHolder.bind(view, data, mMetricSystem);
		return viewHolder;
	}
	
	/*
	 * LISTENERS
	 */
	private View.OnClickListener onItemClicked = new View.OnClickListener() {
		// onItemClicked expects the view's tag to be this row's TeeboxViewHolder.
		@Override
		public void onClick(View view) {
            // Get Teebox
			Teebox teebox = ((TeeboxViewHolder)view.getTag()).getTeebox();

            // Front nine of two courses: pick the back nine teebox next
			if(mCourseName[1] != null && mCourseIndex == 0) {
				// This opens a second instance of this activity at index 1. It passes the chosen
				// front teebox name so the last step can send both names.
				Intent intent = createIntent(getApplicationContext(),
						mFacilityName,
						mCourseId[0],
						mCourseName[0],
						mCourseId[1],
						mCourseName[1],
						1,
						teebox.getName());
				startActivity(intent);
			} else {
                // Launch Scoring Options
                String frontTeeboxName;
                String backTeeboxName = null;
                String courseName;
                // For a single course the back id and teebox name reach ScoringOptionsActivity as
                // null.
                if (mCourseName[1] == null) {
                    courseName = mCourseName[0];
                    frontTeeboxName = teebox.getName();
                } else {
                    courseName = mCourseName[0] + " / " + mCourseName[1];
                    // In the back-nine instance the front teebox comes from this instance's own
                    // intent.
                    frontTeeboxName = getIntent().getStringExtra(FRONT_TEEBOX);
                    backTeeboxName = teebox.getName();
                }
            Intent intent = ScoringOptionsActivity.createIntent(getApplicationContext(),
                        mFacilityName,
                        courseName,
                        mCourseId[0],
                        frontTeeboxName,
                        mCourseId[1],
                        backTeeboxName);
				startActivity(intent);
			}
		}
	};

    /*
    * IObjectListAdapterConnector Required Methods
    */
    @Override
    public boolean matchesFilter(Teebox item, CharSequence constraint) {
        // Filtering is not supported; no teebox matches any constraint.
        return false;
    }
}
