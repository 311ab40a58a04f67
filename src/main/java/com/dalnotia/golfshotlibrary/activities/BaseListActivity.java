/*
 * Sets the base_list layout when the list screen is created and reports each pause and resume to
 * the shared application object after the platform's own handling, so list screens share the same
 * lifecycle bookkeeping as the other base activities.
 */
package com.dalnotia.golfshotlibrary.activities;

import android.app.ListActivity;
import android.os.Bundle;

import com.dalnotia.golfshotlibrary.R;
import com.dalnotia.golfshotlibrary.utility.GolfshotGPSApplication;

public class BaseListActivity extends ListActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.base_list);
	}

	@Override
	protected void onPause() {
		super.onPause();
		GolfshotGPSApplication.getSharedApplication().activityPaused(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		GolfshotGPSApplication.getSharedApplication().activityResumed(this);
	}

}
