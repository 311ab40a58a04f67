package com.dalnotia.golfshotlibrary.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalnotia.golfshotlibrary.R;
import com.dalnotia.golfshotlibrary.interop.Core;
import com.dalnotia.golfshotlibrary.layout.HoleStatHelper;
import com.dalnotia.golfshotlibrary.layout.UIHelpers;
import com.dalnotia.golfshotlibrary.models.EventLog;
import com.dalnotia.golfshotlibrary.models.Hole;
import com.dalnotia.golfshotlibrary.models.HoleStats;
import com.dalnotia.golfshotlibrary.models.PlayerScore;
import com.dalnotia.golfshotlibrary.models.Round;
import com.dalnotia.golfshotlibrary.models.Settings;
import com.dalnotia.golfshotlibrary.models.Stroke;
import com.dalnotia.golfshotlibrary.views.PickerItem;
import com.dalnotia.golfshotlibrary.views.PickerView;
import com.dalnotia.golfshotlibrary.views.PickerViewListener;

import java.util.List;

/**
 * Screen where one player picks the gross score and, if putts are tracked, the putt count for the
 * current hole. Saving writes both to the store and closes the screen.
 */
public class ScoreSelectActivity extends BaseActivity {

	private static final String PLAYER_INDEX = "playerIndex";
	private ViewGroup mInputsLayout;
	/**
	 * The saved putts are read only the first time the putts column is built with nothing
	 * selected. Any later rebuild with no selection falls back to 2.
	 */
	private boolean loadPuttsFromSavedRoundOnce = true;
	private TextView mNameTextView;
	private TextView mPuttsTextView;
	private TextView mEditMode;
	private Button mSaveButton;
	private PickerView mPicker;
	private List<Stroke> mStrokesList;
	private Settings mSettings;
	private Hole mHole;
	private TextView mStableford;
	// Set in bindStrokes so the class knows whether or not the "PickedUp" option
	// is available
	private boolean mPickedUpOptionAvailable;
	// Set when no score had been recorded for this hole yet
	private boolean mFirstAppearance;
	// Data Members
	private int mPlayerIndex;
	private PlayerScore mPlayerScore;

	/**
	 * onCreate falls back to player index 0 when the extra is missing.
	 */
	public static Intent createIntent(Context context, int playerIndex) {
		Intent intent = new Intent(context, ScoreSelectActivity.class);
		intent.putExtra(PLAYER_INDEX, playerIndex);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Initialize the screen
		setContentView(R.layout.score_select);
		// Get the playerIndex
		mPlayerIndex = getIntent().getIntExtra(PLAYER_INDEX, 0);
		// Get the Controls
		mInputsLayout = (RelativeLayout) findViewById(R.id.InputsRelativeLayout);
		mNameTextView = (TextView) findViewById(R.id.NameTextView);
		mPuttsTextView = (TextView) findViewById(R.id.PuttsTextView);
		mEditMode = (TextView) findViewById(R.id.EditMode);
		mSaveButton = (Button) findViewById(R.id.SaveButton);
		// Set the event handler
		mSaveButton.setOnClickListener(onSaveClicked);
		// Initialize the settings
		mSettings = Settings.find();
		// Initialize other controls
		mStableford = (TextView) findViewById(R.id.Stableford);
		// Initialize the Picker View
		mPicker = new PickerView(getApplicationContext());
		// Add the score component
		mPicker.addComponent(60f);
		// Add the putts component
		if(mSettings.usePutts(mPlayerIndex) == true) {
			// Column 1 exists only when putts are tracked, so save checks the component count
			// before reading it.
			mPicker.addComponent(40f);
		} else {
			mPuttsTextView.setVisibility(View.INVISIBLE);
		}
		// Initialize the layout
		mInputsLayout.addView(mPicker, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		// Add listener
		mPicker.setListener(onSelect);
		// Call the static method for hole stats
		HoleStatHelper.bindHoleStatsInfo(findViewById(R.id.RootLayout), mPlayerIndex);
		// Bind the screen
		bindScreen();
	}

	@Override
	protected void onResume() {
		super.onResume();
		EventLog.logPageView(getClass());
	}

	/**
	 * The reads and any default writes happen inside one database transaction.
	 */
	private void bindScreen() {
		// Make sure we are in a database transaction
		Core.beginDatabaseTransaction();
		// Load the hole object
		mHole = Hole.findCurrent();
		// Load the data
		mPlayerScore = PlayerScore.findByPlayerIndex(mPlayerIndex);
		mNameTextView.setText(mPlayerScore.getPlayer().getDisplayName());
		// Show edit mode if applicable
		if(Round.getIsInEditMode() == true) {
			mEditMode.setVisibility(View.VISIBLE);
		} else {
			mEditMode.setVisibility(View.INVISIBLE);
		}
		// Get Stableford data
		if(mHole.getIsStableford() == true) {
			// Show it
			mStableford.setVisibility(View.VISIBLE);
		} else {
			// Hide it
			mStableford.setVisibility(View.INVISIBLE);
		}
		// Only default the score when no strokes have been recorded for this
		// player on the current hole yet.
		if(mPlayerScore.getHoleScore().getStrokes() <= 0) {
			// Used to establish default score
			mFirstAppearance = true;
			// they haven't been set yet, so default them to par
			// and 2 putts
			int par = HoleStats.find(mPlayerIndex).getPar();
			// The defaults are written to the store, then reread, so bindStrokes selects par and
			// the saved putts rather than 0.
			PlayerScore.setScore(mPlayerIndex, par);
			if(mSettings.usePutts(mPlayerIndex) == true) {
				PlayerScore.setPutts(mPlayerIndex, 2);
			}
			// Reload from the data store
			mPlayerScore = PlayerScore.findByPlayerIndex(mPlayerIndex);
		}
		// this needs to be called after setting default score and putts or they
		// will both be 0 the first time bindStrokes is called
		bindStrokes();
		// End the database transaction
		Core.endDatabaseTransaction();
	}

	/**
	 * Rebuilds the score column from the possible scores for this player. The picked-up entry,
	 * when offered, is expected to be the last item.
	 */
	private void bindStrokes() {
		// Clear the picker
		mPicker.removeAllItemsFromComponent(0);
		// Get the possible stroke options
		mStrokesList = Stroke.findPossibleScores(mPlayerIndex);
		mPickedUpOptionAvailable = false;
		for(Stroke item : mStrokesList) {
			// The match is against the localized PickedUp string, ignoring case.
			if(item.getName().equalsIgnoreCase(Core.string(R.string.PickedUp))) {
				mPickedUpOptionAvailable = true;
			}
			mPicker.addItem(
				0,
				new PickerItem(
					getApplicationContext(),
					item.getName(),
					item.getValue(),
					0,
					item.getShowValue()
				)
			);
		}
		// Get the score
		int score = mPlayerScore.getHoleScore().getStrokes();
		// Select the proper gross score
		if(mPlayerScore.getHoleScore().getPickedUpBall() == true && mPickedUpOptionAvailable == true) {
			mPicker.selectItem(0, mStrokesList.size()-1);
		} else {
			int index = Stroke.indexOfValue(mStrokesList, score);
			// If the stored score is not in the list, the item just above picked-up is used when
			// that option exists. Otherwise the first item is used.
			if(index == -1) {
				if(mPickedUpOptionAvailable == true) {
					// select 1 above the picked up option
					index = mStrokesList.size() - 2;
				} else {
					index = 0;
				}
			}
			mPicker.selectItem(0, index);
		}
		// Update the layout
		mPicker.layout(0, 0, 0, 0);
	}

	/**
	 * Rebuilds the putts column for the selected score. Picked-up gets one blank item valued 0.
	 * Otherwise a score index n gives n putt items valued 0 to n-1; for example, index 4 offers 0
	 * to 3 putts.
	 */
	private void bindPutts() {
		if(mSettings.usePutts(mPlayerIndex) == true) {
			// Get the selected score
			int gross = mPicker.getSelectedItemIndex(0);
			// The last score item counts as picked-up only when that option was found.
			if(mPickedUpOptionAvailable == true && gross >= (mPicker.getItemCount(0) - 1)) {
				mPicker.removeAllItemsFromComponent(1);
				mPicker.addItem(
					1,
					new PickerItem(
						getApplicationContext(),
						"",
						0,
						0,
						false
					)
				);
				mPicker.selectItem(1, 0);
				mPicker.layout(0, 0, 0, 0);
			} else {
				// Get the selected score
				gross = mPicker.getSelectedItemIndex(0);
				// Get the currently selected putts
				int putts = mPicker.getSelectedItemIndex(1);
				// If nothing is selected yet...
				if(putts == -1) {
					// Load the putts from the saved hole score,
					// only on the first pass through
					if(loadPuttsFromSavedRoundOnce == true) {
						// The saved putt count is used as an index, which works because each putt
						// item's value equals its index.
						putts = mPlayerScore.getHoleScore().getPutts();
						// Disable loading putts from the HoleScore after the first pass
						loadPuttsFromSavedRoundOnce = false;
					} else {
						// Set the default putts to 2
						putts = 2;
					}
				}
				// Clear the component
				mPicker.removeAllItemsFromComponent(1);
				// handle gross = 0
				if(gross == 0) {
					mPicker.addItem(
						1,
						new PickerItem(
							getApplicationContext(),
							"",
							0,
							0,
							false
						)
					);
				} else {
					for(int index = 0; index < gross; index++) {
						mPicker.addItem(
							1,
							new PickerItem(
								getApplicationContext(),
								"",
								index,
								0,
								true
							)
						);
					}
				}
				// Select the proper putt count
				if(putts >= mPicker.getItemCount(1)) {
					// This clamps to the last putt item. Saved putts of 3 with only 2 items
					// selects index 1.
					putts = mPicker.getItemCount(1) - 1;
				}
				mPicker.selectItem(1, putts);
				// Update the layout
				mPicker.layout(0, 0, 0, 0);
			}
		}
	}

	// ===========================================================
	// Event Handlers
	// ===========================================================

	private PickerViewListener onSelect = new PickerViewListener() {
		@Override
		public void onItemSelected(PickerView pickerView, int componentIndex, int itemIndex) {
			// Only a change of score rebuilds the putts column. Picking putts does not.
			if(componentIndex == 0) {
				// Re-bind the putts
				bindPutts();
			}
		}
	};

	/**
	 * Saves the selection inside one transaction, then may open extended scoring, then closes this
	 * screen.
	 */
	private View.OnClickListener onSaveClicked = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			boolean pickedUpBall = false;

			// The last score item is the picked up option when it is available
			int index = mPicker.getSelectedItemIndex(0);
			int gross		= 0;
			int putts		= 0;
			if(mPickedUpOptionAvailable == true && index >= mPicker.getItemCount(0) - 1) {
				pickedUpBall = true;
				putts = 0;
				// With picked-up selected, the score saved is one less than that item's index, and
				// putts are 0.
				gross = index - 1;
			} else {
				// The selected index itself is saved as the score.
				gross = mPicker.getSelectedItemIndex(0);
				if(mPicker.getComponentCount() > 1) {
					putts = mPicker.getSelectedItemIndex(1);
				}
			}
			// Start the database transaction
			Core.beginDatabaseTransaction();
			// Save gross
			PlayerScore.setScore(mPlayerIndex, gross);
			// Save the pickedUp
			PlayerScore.setPickedUpBall(mPlayerIndex, pickedUpBall);
			// Save putts
			if(mSettings.usePutts(mPlayerIndex) == true && pickedUpBall == false) {
				PlayerScore.setPutts(mPlayerIndex, putts);
			} else {
				// Putts are stored as 0 when putts are not tracked or the ball was picked up.
				PlayerScore.setPutts(mPlayerIndex, 0);
			}
			// End the database transaction
			Core.endDatabaseTransaction();
			// Send to the extended score page
			if(mSettings.useExtendedScoring(mPlayerIndex) == true && gross > 0) {
				// Open the extended score activity
				Intent intent = ExtendedScoreSelectActivity.createIntent(getApplicationContext(), mPlayerIndex, mFirstAppearance);
				startActivity(intent);
			}
			// Close this activity
			finish();
			// Show the animation
			UIHelpers.safeOverridePendingTransition(ScoreSelectActivity.this, android.R.anim.fade_in, android.R.anim.fade_out);
		}
	};
}
