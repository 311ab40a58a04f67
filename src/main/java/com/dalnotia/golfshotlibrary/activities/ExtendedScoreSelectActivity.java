package com.dalnotia.golfshotlibrary.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.dalnotia.golfshotlibrary.R;
import com.dalnotia.golfshotlibrary.interop.Core;
import com.dalnotia.golfshotlibrary.layout.HoleStatHelper;
import com.dalnotia.golfshotlibrary.layout.UIHelpers;
import com.dalnotia.golfshotlibrary.models.Club;
import com.dalnotia.golfshotlibrary.models.EventLog;
import com.dalnotia.golfshotlibrary.models.Hole;
import com.dalnotia.golfshotlibrary.models.HoleStats;
import com.dalnotia.golfshotlibrary.models.PlayerScore;
import com.dalnotia.golfshotlibrary.models.Round;
import com.dalnotia.golfshotlibrary.models.TeeShotResult;
import com.dalnotia.golfshotlibrary.views.PickerItem;
import com.dalnotia.golfshotlibrary.views.PickerView;
import com.dalnotia.golfshotlibrary.views.PickerViewListener;

import java.util.List;

/**
 * Activity for setting additional score details.
 */
public class ExtendedScoreSelectActivity extends BaseActivity {

	private static final String PLAYER_INDEX = "playerIndex";
	private static final String FIRST_APPEARANCE = "firstAppearance";

	// Component indices.
	private static final int CLUB = 0;
	/**
	 * These indexes must match the order of the addComponent calls in onCreate.
	 */
	private static final int TEESHOT = 1;
	private static final int SAND = 2;
	private static final int PENALTY = 3;

	private ViewGroup mInputsLayout;
	private TextView mNameTextView;
	private Button mSaveButton;
	private TextView mEditMode;

	private PickerView mPicker;

	private Hole mHole;
	private PlayerScore mPlayerScore;
	private int mPlayerIndex;
	private boolean mIsBinding;
	private List<Club> mClubs;
	private List<TeeShotResult> mTeeShotResults;
	private TextView mStableford;
	private boolean mFirstAppearance;
	/**
	 * Sand and penalty take the stored value only on their first bind; later rebinds keep the
	 * current picker selection.
	 */
	private boolean loadSandShotsFromSavedRoundOnce = true;
	private boolean loadPenaltyShotsFromSavedRoundOnce = true;

	public static Intent createIntent(Context context, int playerIndex, boolean firstAppearance) {
		Intent intent = new Intent(context, ExtendedScoreSelectActivity.class);

		intent.putExtra(PLAYER_INDEX, playerIndex);
		intent.putExtra(FIRST_APPEARANCE, firstAppearance);

		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.extended_score_select);

		// Without extras this opens for player 0 and not as a first appearance.
		mPlayerIndex = getIntent().getIntExtra(PLAYER_INDEX, 0);
		mFirstAppearance = getIntent().getBooleanExtra(FIRST_APPEARANCE, false);

		mInputsLayout = (ViewGroup) findViewById(R.id.InputsRelativeLayout);
		mNameTextView = (TextView) findViewById(R.id.NameTextView);
		mSaveButton = (Button) findViewById(R.id.SaveButton);
		mEditMode = (TextView) findViewById(R.id.EditMode);

		mPicker = new PickerView(getApplicationContext());
		// Components are added in index order: CLUB, TEESHOT, SAND, PENALTY.
		mPicker.addComponent(22f);
		mPicker.addComponent(37f);
		mPicker.addComponent(16f);
		mPicker.addComponent(20f);
		mPicker.setListener(onSelect);

		mInputsLayout.addView(mPicker, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

		mStableford = (TextView) findViewById(R.id.Stableford);

		mSaveButton.setOnClickListener(onSaveClicked);

		bindScreen();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Log the page view, which will log that our layout was shown.
		EventLog.logPageView(getClass());
	}

	private PickerViewListener onSelect = new PickerViewListener() {

		@Override
		public void onItemSelected(PickerView pickerView, int componentIndex, int itemIndex) {

			if (!mIsBinding) {
				mIsBinding = true;

				mIsBinding = false;
			}
		}
	};

	private View.OnClickListener onSaveClicked = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// All four score writes are made inside one database transaction.
			Core.beginDatabaseTransaction();

			// Picker items were added in mClubs order, so the selected index maps straight into
			// that list.
			PlayerScore.setTeeShotClub(mPlayerIndex, mClubs.get(mPicker.getSelectedItemIndex(CLUB)).getId());

			// The tee-shot result is only bound for par above 3, so it is only saved then;
			// otherwise mTeeShotResults may still be unset.
			if (HoleStats.find(mPlayerIndex).getPar() > 3) {
				PlayerScore.setTeeShotResult(mPlayerIndex, mTeeShotResults.get(mPicker.getSelectedItemIndex(TEESHOT)).getId());
			}

			// Sand and penalty items are added as 0, 1, 2, ..., so the selected index is the shot
			// count.
			int sandShots = mPicker.getSelectedItemIndex(SAND);
			PlayerScore.setSandShots(mPlayerIndex, sandShots);

			PlayerScore.setPenaltyShots(mPlayerIndex, mPicker.getSelectedItemIndex(PENALTY));

			Core.endDatabaseTransaction();

			ExtendedScoreSelectActivity.this.finish();

			UIHelpers.safeOverridePendingTransition(ExtendedScoreSelectActivity.this, android.R.anim.fade_in, android.R.anim.fade_out);
		}
	};
	
	private void bindScreen() {

		mHole = Hole.findCurrent();

		HoleStatHelper.bindHoleStatsInfo(findViewById(R.id.RootLayout), mPlayerIndex);

		mPlayerScore = PlayerScore.findByPlayerIndex(mPlayerIndex);

		mEditMode.setVisibility(Round.getIsInEditMode() ? View.VISIBLE : View.INVISIBLE);

		mNameTextView.setText(mPlayerScore.getPlayer().getDisplayName());

		if (mHole.getIsStableford()) {
			mStableford.setVisibility(View.VISIBLE);
		} else {
			mStableford.setVisibility(View.INVISIBLE);
		}
		
		bindClubs();
		bindTeeShotResults();
		bindSandShots();
		bindPenaltyShots();
	}

	private void bindClubs() {

		mPicker.removeAllItemsFromComponent(CLUB);

		// Make the list of clubs match the current club settings.
		mClubs = Club.findActive();

		// Check to see if we have a club id stored in the score object that's not currently in the scorecard clubs list.
		int value = mPlayerScore.getHoleScore().getTeeShotClub();

		// A stored club that is not active is added back, except on first appearance, so the saved
		// choice can still be shown.
		if ((Club.indexOfValue(mClubs, value) == -1) && (!mFirstAppearance)) {

			Club club = Club.findById(value);

			if (club != null) { // If club exist, add it to the club list.

				Boolean added = false;

				// The club goes before the first club with a higher id, e.g. ids 1, 3, 5 with
				// stored 4 become 1, 3, 4, 5.
				for (int i = 0; i < mClubs.size(); i++) {

					Club c = mClubs.get(i);

					if (c.getId() > value) {
						mClubs.add(i, club); // Add missing club to list.
						added = true;
						break;
					}
				}

				if (!added) { // No listed club has a higher id, so append it at the end.
					mClubs.add(club);
				}
			}
		}

		for (Club item : mClubs) {
			mPicker.addItem(CLUB, new PickerItem(getApplicationContext(), item.getShortName(), item.getId(), 0, false));
		}

		// The index is looked up again because the list may have grown above.
		int index = Club.indexOfValue(mClubs, value);

		// Select the stored club if it is in the list; otherwise pick a default.
		if ((index != -1) && (!mFirstAppearance)) {
			mPicker.selectItem(CLUB, index);
		} else {

			if (HoleStats.find(mPlayerIndex).getPar() > 3) { // First club for par 4 or 5 holes.
				mPicker.selectItem(CLUB, 0);
			} else { // Middle of the list.
				// For example, 13 clubs selects index 6.
				mPicker.selectItem(CLUB, mClubs.size() / 2);
			}
		}

		mPicker.layout(0, 0, 0, 0);
	}

	private void bindTeeShotResults() {

		mPicker.removeAllItemsFromComponent(TEESHOT);

		// If we are dealing with a 4 or a 5-par, we also bind the tee-shot result component.
		if (HoleStats.find(mPlayerIndex).getPar() > 3) {

			mTeeShotResults = TeeShotResult.findAll();

			for (TeeShotResult item : mTeeShotResults) {
				mPicker.addItem(TEESHOT, new PickerItem(getApplicationContext(), item.getName(), item.getId(), getIconId(item.getId()), false));
			}

			int value = mPlayerScore.getHoleScore().getTeeShotResult();

			int index = TeeShotResult.indexOfValue(mTeeShotResults, value);

			mPicker.selectItem(TEESHOT, index);

			mPicker.layout(0, 0, 0, 0);
		}
	}

	private void bindSandShots() {

		// find values for calculation
		int putts = mPlayerScore.getHoleScore().getPutts();
		int score = mPlayerScore.getHoleScore().getStrokes();

		// remember selected values
		int sandShots = mPicker.getSelectedItemIndex(SAND);

		// we want the old value if loading first time, otherwise select first item
		if (sandShots == -1)
			if (loadSandShotsFromSavedRoundOnce) {
				sandShots = mPlayerScore.getHoleScore().getSandShots();
				loadSandShotsFromSavedRoundOnce = false;
			} else
				sandShots = 0;

		// rebuild sandshot picker view
		int sandCount = score - putts - 1;
		if (sandCount < 0) sandCount = 0;

		mPicker.removeAllItemsFromComponent(SAND);

		if (sandCount == 0)
			mPicker.addItem(SAND, new PickerItem(getApplicationContext(), "", 0, 0, true)); // Add empty number
		else for (int i = 0; i < sandCount + 1; i++)
			mPicker.addItem(SAND, new PickerItem(getApplicationContext(), "", i, 0, true)); // Add number

		// make sure value is not out of range
		if (sandShots >= mPicker.getItemCount(SAND)) sandShots = mPicker.getItemCount(SAND) - 1;

		// select the sand shots
		mPicker.selectItem(SAND, sandShots);

		mPicker.layout(0, 0, 0, 0);
	}

	private void bindPenaltyShots() {
		// find values for calculation
		int putts = mPlayerScore.getHoleScore().getPutts();
		int score = mPlayerScore.getHoleScore().getStrokes();

		// remember selected values
		int penaltyShots = mPicker.getSelectedItemIndex(PENALTY);

		// we want the old value if loading first time, otherwise select first item
		if (penaltyShots == -1)
			if (loadPenaltyShotsFromSavedRoundOnce) {
				penaltyShots = mPlayerScore.getHoleScore().getPenaltyShots();
				loadPenaltyShotsFromSavedRoundOnce = false;
			} else
				penaltyShots = 0;

		// rebuild penalty shot picker view
		int penaltyCount = score - putts - 2;
		if (penaltyCount < 0) penaltyCount = 0;

		mPicker.removeAllItemsFromComponent(PENALTY);

		if (penaltyCount == 0)
			mPicker.addItem(PENALTY, new PickerItem(getApplicationContext(), "", 0, 0, true)); // Add empty no.
		else for (int i = 0; i <= penaltyCount; i++)
			mPicker.addItem(PENALTY, new PickerItem(getApplicationContext(), "", i, 0, true)); // Add no.

		// make sure value is not out of range
		if (penaltyShots >= mPicker.getItemCount(PENALTY)) penaltyShots = mPicker.getItemCount(PENALTY) - 1;

		// select the penalty shots
		mPicker.selectItem(PENALTY, penaltyShots);

		mPicker.layout(0, 0, 0, 0);
	}

	/**
	 * Only result ids 1 to 3 have icons; any other id yields 0.
	 */
	private int getIconId(int teeShotResultId) {
		switch (teeShotResultId) {
			case 1:
				return R.drawable.score_select_left;
			case 2:
				return R.drawable.score_select_hit;
			case 3:
				return R.drawable.score_select_right;
			default:
				return 0;
		}
	}
}
