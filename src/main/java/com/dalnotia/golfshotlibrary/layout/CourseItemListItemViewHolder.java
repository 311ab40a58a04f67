/*
 * Caches the four text views of a course row and fills them from a CourseOverview. parse must run
 * on the row view before bind, since bind writes to the cached views. bind also keeps the data, so
 * getCourseOverview returns the item last bound to the row.
 */
package com.dalnotia.golfshotlibrary.layout;

import android.view.View;
import android.widget.TextView;

import com.dalnotia.golfshotlibrary.R;
import com.dalnotia.golfshotlibrary.interop.Core;
import com.dalnotia.golfshotlibrary.models.CourseOverview;

public class CourseItemListItemViewHolder {

	private TextView mNameTextView;
	private TextView mHoleCountTextView;
	private TextView mArrowTextView;
	private TextView mSelectedTextView;
	private CourseOverview mCourseOverview;
	
	public void parse(View parent) {
		mNameTextView = (TextView) parent.findViewById(R.id.NameTextView);
		mHoleCountTextView = (TextView) parent.findViewById(R.id.HoleCountTextView);
		mArrowTextView = (TextView) parent.findViewById(R.id.ArrowTextView);
		mSelectedTextView = (TextView) parent.findViewById(R.id.SelectedTextView);
	}
	
	/**
	 * A selected row shows only the name and the selected marker. Otherwise the hole count and
	 * arrow show, with the count rendered as, for example, "18 " followed by the localized Holes
	 * string.
	 */
	public void bind(CourseOverview data, boolean isSelected) {
		mNameTextView.setText(data.getName());
		mHoleCountTextView.setText(data.getHoleCount() + " " + Core.string(R.string.Holes));
		mHoleCountTextView.setVisibility(isSelected ? View.GONE : View.VISIBLE);
		mArrowTextView.setVisibility(isSelected ? View.GONE : View.VISIBLE);
		mSelectedTextView.setVisibility(isSelected ? View.VISIBLE : View.GONE);
		mCourseOverview = data;
	}
	
	public CourseOverview getCourseOverview() {
		return mCourseOverview;
	}
	
}
