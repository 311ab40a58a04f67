/*
 * Reports each pause and resume of an activity to the shared application object, after the
 * platform's own lifecycle handling has run.
 */
package com.dalnotia.golfshotlibrary.activities;

import android.app.Activity;

import com.dalnotia.golfshotlibrary.utility.GolfshotGPSApplication;

public class BaseActivity extends Activity {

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
