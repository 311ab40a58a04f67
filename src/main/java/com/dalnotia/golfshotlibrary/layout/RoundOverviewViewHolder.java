/*
 * Caches the three labels of a past-round row and fills them from a round overview. A placeholder
 * overview turns the row into a centered no-scorecards message with date and score removed; a real
 * one shows the facility, a formatted date and the score. parse must run before bind, and getData
 * returns the last overview bound.
 */
package com.dalnotia.golfshotlibrary.layout;

import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalnotia.golfshotlibrary.R;
import com.dalnotia.golfshotlibrary.models.RoundOverview;

import java.text.SimpleDateFormat;
import java.util.Date;

public class RoundOverviewViewHolder {
	private TextView mFacilityNameTextView;
	private TextView mDateTextView;
	private TextView mScoreTextView;
	private RoundOverview mRoundOverview;
	
	public RoundOverviewViewHolder () {
		// Empty constructor
	}
	
	public void parse(final View parentView) {
		mFacilityNameTextView = (TextView)parentView.findViewById(R.id.NameTextView);
		mDateTextView = (TextView)parentView.findViewById(R.id.DateTextView);
		mScoreTextView = (TextView)parentView.findViewById(R.id.ScoreTextView);
	}
	
	public void bind(final RoundOverview roundOverview) {
		// The placeholder clears the name's margins so the centered text can span the row.
		if (roundOverview.getFakeOverview()) {
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)mFacilityNameTextView.getLayoutParams();
			params.setMargins(0, 0, 0, 0);
			mFacilityNameTextView.setLayoutParams(params);
			mFacilityNameTextView.setGravity(Gravity.CENTER_HORIZONTAL);
			mFacilityNameTextView.setText(R.string.NoScorecards);
			mDateTextView.setText("");
			mDateTextView.setVisibility(View.GONE);
			mScoreTextView.setText("");
			mScoreTextView.setVisibility(View.GONE);
			mRoundOverview = roundOverview;
		} else {
			// Visibility is set back on each bind because a holder last bound to the placeholder
			// has these labels GONE.
			mDateTextView.setVisibility(View.VISIBLE);
			mScoreTextView.setVisibility(View.VISIBLE);
			Date date = roundOverview.getDate();
			SimpleDateFormat formatter;

			// Rounds from an earlier year show the year as well.
			if (date.getYear() != new Date().getYear()) {
				// Compares calendar years in the default time zone, so a round dated in any other
				// year, a later one too, gets the longer pattern.
				formatter = new SimpleDateFormat("MMMM d, yyyy");
			} else {
				formatter = new SimpleDateFormat("MMMM d");
			}
			
			mFacilityNameTextView.setText(roundOverview.getFacilityName());
			mDateTextView.setText(formatter.format(date));
			mScoreTextView.setText(Integer.toString(roundOverview.getScore()));
			mRoundOverview = roundOverview;
		}
	}
	
	public RoundOverview getData() {
		return mRoundOverview;
	}
}
