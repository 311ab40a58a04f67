/*
 * Lets the user choose which clubs are active: every club from Club.findAll(false) is listed with
 * a checkbox, and ticking it sets that Club object's active flag in memory only. Save shows a
 * working dialog, writes every club in the list on a background task, then cancels the dialog and
 * closes the screen from the UI thread.
 */
package com.dalnotia.golfshotlibrary.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.dalnotia.golfshotlibrary.R;
import com.dalnotia.golfshotlibrary.interop.Core;
import com.dalnotia.golfshotlibrary.layout.CheckedListItemViewHolder;
import com.dalnotia.golfshotlibrary.layout.IObjectListAdapterConnector;
import com.dalnotia.golfshotlibrary.layout.ObjectListAdapter;
import com.dalnotia.golfshotlibrary.layout.UIHelpers;
import com.dalnotia.golfshotlibrary.models.Club;
import com.dalnotia.golfshotlibrary.models.EventLog;

import java.util.List;

public class EditClubSetActivity extends BaseActivity implements 
	IObjectListAdapterConnector<Club, CheckedListItemViewHolder> {

	private ListView mClubsListView;
	private Button mSaveButton;
	private DialogInterface mWorkingDialog;
	/**
	 * Shared by the adapter and the save task, so the flags edited through the checkboxes are the
	 * ones that get saved.
	 */
	private List<Club> mClubsList;
	
	public static Intent createIntent(Context context) {
		return new Intent(context, EditClubSetActivity.class);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_club_set);
		
		mClubsListView = (ListView)findViewById(R.id.ClubsListView);
		mSaveButton = (Button)findViewById(R.id.SaveButton);
		mClubsList = Club.findAll(false);
		
		ObjectListAdapter<Club, CheckedListItemViewHolder> adapter =
				new ObjectListAdapter<Club, CheckedListItemViewHolder>(this, mClubsList,
						R.layout.checked_list_item, this);
		mClubsListView.setAdapter(adapter);
		
		mSaveButton.setOnClickListener(onSaveClicked);
	}
	
	@Override
	protected void onResume() {
		super.onResume();

		EventLog.logPageView(getClass());
	}
	
	@Override
	public CheckedListItemViewHolder bindHolder(View view, Club data,
			CheckedListItemViewHolder viewHolder, int position) {
		if (viewHolder == null) {
			viewHolder = new CheckedListItemViewHolder();
			viewHolder.setTextView((TextView)view.findViewById(R.id.Text));
			viewHolder.setCheckBox((CheckBox)view.findViewById(R.id.CheckBox));
			viewHolder.getCheckBox().setOnCheckedChangeListener(onIsActiveCheckChanged);			
		}
		
		TextView textView = viewHolder.getTextView();
		CheckBox checkBox = viewHolder.getCheckBox();
		
		textView.setText(data.getFullName());
		// The tag is set before setChecked so that, when a recycled checkbox fires the listener
		// during binding, the listener writes to this row's club rather than the previous one.
		checkBox.setTag(data);
		checkBox.setChecked(data.getIsActive());
		
		return viewHolder;
	}

	/**
	 * Runs on the UI thread from onPostExecute; the result is not consulted.
	 */
	private void onSavePostExecuted(boolean result) {
		mWorkingDialog.cancel();
		finish();
	}
	
	private View.OnClickListener onSaveClicked = new View.OnClickListener() {
		public void onClick(View v) {
			// Show the progress dialog
			mWorkingDialog = UIHelpers.showWorkingDialog(EditClubSetActivity.this);
			
			AsyncTask<Object, Integer, Boolean> task = new AsyncTask<Object, Integer, Boolean>() {
				@Override
				protected Boolean doInBackground(Object... params) {
					Core.block(1000);
					// params[0] is the mClubsList passed to execute below, so the cast holds;
					// every club is saved whether or not its flag changed.
					List<Club> clubsList = (List<Club>)params[0];
					
					for (Club club : clubsList)
						club.save();
					
					return true;
				}
				
				@Override
				protected void onPostExecute(Boolean result) {
					onSavePostExecuted(result);
				}
			};
			
			task.execute(mClubsList);
		}
	};	
	
	private CompoundButton.OnCheckedChangeListener onIsActiveCheckChanged = new CompoundButton.OnCheckedChangeListener() {
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			Club club = (Club)buttonView.getTag();
			// Only the in-memory club changes here; nothing is stored until Save is pressed.
			club.setIsActive(isChecked);
		}
	};
	
	@Override
	public boolean matchesFilter(Club item, CharSequence constraint) {
		// Filtering is not used on this list, so no club matches.
		return false;
	}

}
