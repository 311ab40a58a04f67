package com.dalnotia.golfshotlibrary.layout;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalnotia.golfshotlibrary.R;
import com.dalnotia.golfshotlibrary.models.HoleScore;
import com.dalnotia.golfshotlibrary.models.PlayerScore;
import com.dalnotia.golfshotlibrary.models.ScorecardItemTotal;
import com.dalnotia.golfshotlibrary.models.Settings;

public class PlayerScoreboxHelper {

	/**
	 * Binds a player score entry to the supplied view.
	 * 
	 * @param v
	 *            the parent view in which to set up the player score box
	 * @param playerIndex
	 *            the index of the player whose score is to be bound
	 * @param playerScore
	 *            the player score data item with which to bind the data in the
	 *            score box
	 */
	public static void bindScoreBox(View v, int playerIndex, PlayerScore playerScore) {
		bindScoreBox(v, playerIndex, playerScore, null);
	}

	/**
	 * Binds a player score entry to the supplied view.
	 * 
	 * @param v
	 *            the parent view in which to set up the player score box
	 * @param playerIndex
	 *            the index of the player whose score is to be bound
	 * @param playerScore
	 *            the player score data item with which to bind the data in the
	 *            score box
	 * @param scoreboxItemTotal
	 *            a scorebox item total containing data to display for a subtotal
	 *            view, e.g. out/in/total/etc.
	 */
	public static void bindScoreBox(View v, int playerIndex, PlayerScore playerScore, ScorecardItemTotal scoreboxItemTotal) {
		// The one-argument overload passes a null total, so its callers always get the per-hole
		// branch below.
		HoleScore holeScore = playerScore.getHoleScore();
		Settings settings = Settings.find();

		// See if we can get our handles to the view controls...
		ImageView backgroundImageView = (ImageView)v.findViewById(R.id.BackgroundImageView);
		ImageView strokesImageView = (ImageView)v.findViewById(R.id.StrokesImageView);
		TextView nameTextView = (TextView)v.findViewById(R.id.NameTextView);
		TextView grossScoreTextView = (TextView)v.findViewById(R.id.GrossScoreTextView);
		TextView puttsTextView = (TextView)v.findViewById(R.id.PuttsTextView);
		TextView netScoreTextView = (TextView)v.findViewById(R.id.NetScoreTextView);
		TextView roundScoreTextView = (TextView)v.findViewById(R.id.RoundScoreTextView);
		// The cover is hidden on every bind, so a recycled box never keeps a cover from an earlier
		// use.
		v.findViewById(R.id.CoverView).setVisibility(View.INVISIBLE);

		// Bind the data members...
		int grossScore = holeScore.getGrossScore();
		int handicapStrokes = holeScore.getHandicapStrokes();
		boolean isUsingHandicap = holeScore.getIsUsingHandicap();
		nameTextView.setText(playerScore.getPlayer().getDisplayName());

		// A null total means one hole. A gross score of 0 means the hole has no score yet, so
		// every score field is hidden until one is entered.
		if (scoreboxItemTotal == null) {
			grossScoreTextView.setVisibility(getVisibility(grossScore != 0));
			puttsTextView.setVisibility(getVisibility((grossScore != 0) && settings.usePutts(playerIndex)));
			roundScoreTextView.setVisibility(getVisibility(grossScore != 0));
			netScoreTextView.setVisibility(getVisibility(((grossScore != 0) && isUsingHandicap)));

			// Hidden fields use INVISIBLE rather than GONE, so the box keeps the same layout
			// whether or not it has a score.
			strokesImageView.setVisibility(getVisibility(isUsingHandicap));

			if (isUsingHandicap) {
				// Strokes of 4 or more share one image, as do -2 or fewer. 0 uses the even image.
				if (handicapStrokes >= 4)
					strokesImageView.setBackgroundResource(R.drawable.strokes_plus_4);
				else if (handicapStrokes == 3)
					strokesImageView.setBackgroundResource(R.drawable.strokes_plus_3);
				else if (handicapStrokes == 2)
					strokesImageView.setBackgroundResource(R.drawable.strokes_plus_2);
				else if (handicapStrokes == 1)
					strokesImageView.setBackgroundResource(R.drawable.strokes_plus_1);
				else if (handicapStrokes == -1)
					strokesImageView.setBackgroundResource(R.drawable.strokes_minus_1);
				else if (handicapStrokes <= -2)
					strokesImageView.setBackgroundResource(R.drawable.strokes_minus_2);
				else strokesImageView.setBackgroundResource(R.drawable.strokes_even);
				
				backgroundImageView.setBackgroundResource(R.drawable.player_score_box_with_handicap);
			} else {
				backgroundImageView.setBackgroundResource(R.drawable.player_score_box);
			}

			grossScoreTextView.setText(Integer.toString(holeScore.getGrossScore()));

			// A picked-up ball shows a dash in place of the putt count.
			if (holeScore.getPickedUpBall())
				puttsTextView.setText("—");
			else puttsTextView.setText(Integer.toString(holeScore.getPutts()));

			netScoreTextView.setText(Integer.toString(holeScore.getNetScore()));
			roundScoreTextView.setText(holeScore.getRoundScore());
		}
		else {
			// The total's figures are shown here, but the handicap flag still comes from the hole
			// score.
			int roundTotalGross = scoreboxItemTotal.getGrossScore();
			int roundTotalPutts = 0;

			// The putt count stays 0 here, so putts are never shown on a total box and the stroke
			// image is always hidden.
			puttsTextView.setVisibility(getVisibility(roundTotalPutts != 0));
			strokesImageView.setVisibility(getVisibility(false));
			roundScoreTextView.setVisibility(getVisibility(roundTotalGross != 0));
			netScoreTextView.setVisibility(getVisibility((isUsingHandicap && (roundTotalGross != 0))));
			grossScoreTextView.setVisibility(getVisibility((roundTotalGross != 0)));

			if (isUsingHandicap) {
				backgroundImageView.setBackgroundResource(R.drawable.player_score_box_with_handicap);
			} else {
				backgroundImageView.setBackgroundResource(R.drawable.player_score_box);
			}

			grossScoreTextView.setText(Integer.toString(scoreboxItemTotal.getGrossScore()));
			netScoreTextView.setText(Integer.toString(scoreboxItemTotal.getNetScore()));
			roundScoreTextView.setText(scoreboxItemTotal.getRoundScore());
		}

		// The tag holds the player index as an Integer, set on both branches.
		v.setTag(Integer.valueOf(playerIndex));
	}

	/**
	 * INVISIBLE, not GONE, so hidden fields keep their space.
	 */
	private static int getVisibility(boolean value) {
		return value ? View.VISIBLE : View.INVISIBLE;
	}
}
