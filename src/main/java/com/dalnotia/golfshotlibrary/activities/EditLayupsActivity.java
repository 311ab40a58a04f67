/*
 * Shows every layup as a row with a distance field and a club spinner, lets the user edit them in
 * place, and saves them all when Save is pressed. The list adapter calls bindHolder for each row,
 * which tags the row's widgets with their Layup; the focus and selection listeners read that tag
 * to write edits straight into the Layup objects. Save first clears focus so a distance still
 * being typed is committed, then saves every layup on a background AsyncTask while a working
 * dialog is shown, and finishes the activity when the task completes.
 */
package com.dalnotia.golfshotlibrary.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.dalnotia.golfshotlibrary.R;
import com.dalnotia.golfshotlibrary.interop.Core;
import com.dalnotia.golfshotlibrary.layout.IObjectListAdapterConnector;
import com.dalnotia.golfshotlibrary.layout.LayupListItemViewHolder;
import com.dalnotia.golfshotlibrary.layout.ObjectListAdapter;
import com.dalnotia.golfshotlibrary.layout.UIHelpers;
import com.dalnotia.golfshotlibrary.models.Club;
import com.dalnotia.golfshotlibrary.models.EventLog;
import com.dalnotia.golfshotlibrary.models.Layup;

import java.util.List;

/**
 * Activity that displays and allows editing of the layup list.
 */
public class EditLayupsActivity extends BaseActivity implements IObjectListAdapterConnector<Layup, LayupListItemViewHolder> {

	private ListView mLayupsListView;
	private Button mSaveButton;
	/**
	 * The same list object is given to the row adapter and later to the save task, so edits made
	 * through the rows are exactly what Save writes.
	 */
	private List<Layup> mLayups;
	private List<Club> clubs;
	/**
	 * Built once and shared by every row's spinner, so all spinners list the same clubs in the
	 * same order as the clubs field.
	 */
	private ArrayAdapter<Club> mClubAdapter;
	/**
	 * Set when Save is clicked and cancelled in onSavePostExecuted once the background save ends.
	 */
	private DialogInterface mWorkingDialog;

	public static Intent createIntent(Context context) {
		return new Intent(context, EditLayupsActivity.class);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.edit_layups);

		mLayupsListView = (ListView) findViewById(R.id.LayupsListView);
		mSaveButton = (Button) findViewById(R.id.SaveButton);

		// Items in this list are edited in place and saved when Save is clicked.
		mLayups = Layup.findAll();

		// The activity passes itself as the connector, so the adapter calls back into bindHolder
		// and matchesFilter for each row.
		ObjectListAdapter<Layup, LayupListItemViewHolder> layupAdapter = new ObjectListAdapter<Layup, LayupListItemViewHolder>(this, mLayups, R.layout.layup_item, this);

		mLayupsListView.setAdapter(layupAdapter);

		// Kept as a field because bindHolder looks up each layup's club position in this list.
		clubs = Club.findAll(true);
		mClubAdapter = new ArrayAdapter<Club>(getApplicationContext(), android.R.layout.simple_spinner_item, clubs);
		mClubAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		mSaveButton.setOnClickListener(onSaveClicked);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Log the page view, which will log that our layout was shown
		EventLog.logPageView(getClass());
	}

	@Override
	public LayupListItemViewHolder bindHolder(View view, Layup layup, LayupListItemViewHolder viewHolder, int position) {

		// A null holder means a newly inflated row, so views are looked up and listeners and the
		// shared club adapter attached only once; recycled rows skip this and only rebind their
		// values below.
		if (viewHolder == null) {

			viewHolder = new LayupListItemViewHolder();

			EditText mDistanceEditText = (EditText) view.findViewById(R.id.DistanceEditText);
			Spinner mClubSpinner = (Spinner) view.findViewById(R.id.ClubSpinner);

			viewHolder.setDistanceEditText(mDistanceEditText);
			viewHolder.setClubSpinner(mClubSpinner);

			mDistanceEditText.setOnFocusChangeListener(onDistanceFocusChanged);

			mClubSpinner.setAdapter(mClubAdapter);
			mClubSpinner.setOnItemSelectedListener(onClubItemSelected);
		}

		EditText mDistanceEditText = viewHolder.getDistanceEditText();
		Spinner mClubSpinner = viewHolder.getClubSpinner();

		// The tag is reset on every bind because a recycled row may now show a different layup;
		// the listeners write to whatever layup the tag holds.
		mDistanceEditText.setTag(layup);
		// The distance is cast to int for display, so 150.7 shows as "150".
		mDistanceEditText.setText(Integer.toString((int) layup.getDistance()));
		mDistanceEditText.setInputType(InputType.TYPE_CLASS_NUMBER);

		mClubSpinner.setTag(layup);
		// Selects the position in clubs whose club matches the layup's club type.
		UIHelpers.setAdapterViewSelectionToValue(mClubSpinner, Club.indexOfValue(clubs, layup.getClubType()));

		return viewHolder;
	}

	@Override
	public boolean matchesFilter(Layup item, CharSequence constraint) {

		// No filtering is supported; every item is reported as not matching.
		return false;
	}

	/**
	 * A typed distance is written to its layup when the field loses focus, which Save takes from
	 * it, not on each keystroke.
	 */
	private View.OnFocusChangeListener onDistanceFocusChanged = new View.OnFocusChangeListener() {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {

			if (!hasFocus) {

				EditText distanceEditText = (EditText) v;
				Layup layup = (Layup) distanceEditText.getTag();

				try {
					layup.setDistance(Double.parseDouble(distanceEditText.getText().toString()));
				} catch (NumberFormatException exception) {
					// Unparsable text such as an empty field leaves the layup unchanged and
					// restores its stored distance, shown in double form, e.g. "150.0".
					distanceEditText.setText(Double.toString(layup.getDistance()));
				}
			}
		}
	};

	private AdapterView.OnItemSelectedListener onClubItemSelected = new AdapterView.OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> adapterView, View v, int index, long id) {

			Layup layup = (Layup) adapterView.getTag();

			// The selected club's id is stored as the layup's club type.
			layup.setClubType(((Club) adapterView.getItemAtPosition(index)).getId());
		}

		@Override
		public void onNothingSelected(AdapterView<?> adapterView) {
			// If nothing is selected, we'll just leave it as-is.
		}
	};

	private View.OnClickListener onSaveClicked = new View.OnClickListener() {

		@Override
		public void onClick(View view) {

			// The distance still being typed is written to its layup as its field loses focus.
			mLayupsListView.clearFocus();

			mWorkingDialog = UIHelpers.showWorkingDialog(EditLayupsActivity.this);

			AsyncTask<Object, Integer, Boolean> task = new AsyncTask<Object, Integer, Boolean>() {

				@Override
				protected Boolean doInBackground(Object... arguments) {

					Core.block(1000);
					
					// arguments[0] is the mLayups list passed to task.execute below.
					@SuppressWarnings("unchecked") List<Layup> layups = (List<Layup>) arguments[0];

					for (Layup item : layups) {
						// Each layup is saved on its own; the task returns true regardless.
						item.save();
					}

					return true;
				}

				@Override
				protected void onPostExecute(Boolean result) {

					// onPostExecute runs on the main thread, so the dialog can be cancelled and
					// the activity finished from there.
					EditLayupsActivity.this.onSavePostExecuted(result);
				}
			};

			task.execute(mLayups);
		}
	};

	private void onSavePostExecuted(boolean result) {

		mWorkingDialog.cancel();

		finish();
	}
}
