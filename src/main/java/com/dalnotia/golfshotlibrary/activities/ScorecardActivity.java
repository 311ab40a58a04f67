/*
 * Shows a saved golf scorecard for up to four players in one of two modes: a grid of every
 * player's hole scores, or, after a player's name is tapped, one player's scores with rows of par,
 * putts, fairway, green-in-regulation, sand and penalty details. onCreate loads the scorecard,
 * either by an id extra or by the no-argument lookup, and loads the settings. bindScreen then
 * redraws everything according to mDisplayPlayerIndex. Each redraw first runs clear, which resets
 * every cell of the four shared rows, so either mode can reuse the same views. The player name
 * views carry their slot index as a tag, and the shared click listener uses that index to switch
 * modes and call bindScreen again.
 */
package com.dalnotia.golfshotlibrary.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalnotia.golfshotlibrary.R;
import com.dalnotia.golfshotlibrary.models.EventLog;
import com.dalnotia.golfshotlibrary.models.HoleScore;
import com.dalnotia.golfshotlibrary.models.Scorecard;
import com.dalnotia.golfshotlibrary.models.ScorecardItem;
import com.dalnotia.golfshotlibrary.models.ScorecardItemTotal;
import com.dalnotia.golfshotlibrary.models.Settings;

public class ScorecardActivity extends BaseActivity
{
    /**
     * Slot i of these arrays pairs the i-th player name view with the i-th score row, so the
     * layout holds at most four players. In detail mode, rows 2 to 4 are reused for the stat
     * lines.
     */
    private final static int[] mPlayerTextViewIds = new int[]{ R.id.Player1TextView, R.id.Player2TextView, R.id.Player3TextView, R.id.Player4TextView };
    private final static int[] mScorecardItemIds = new int[] { R.id.ScorecardItem1, R.id.ScorecardItem2, R.id.ScorecardItem3, R.id.ScorecardItem4 };
    /**
     * Hole cells are matched by position: hole score index i is drawn into the cell whose id is at
     * index i, so each scorecard item is expected to carry at most 18 hole scores.
     */
    private final static int[] mScoreIds = new int[] { R.id.Hole1, R.id.Hole2, R.id.Hole3, R.id.Hole4, R.id.Hole5, R.id.Hole6, R.id.Hole7, R.id.Hole8, R.id.Hole9,
        R.id.Hole10, R.id.Hole11, R.id.Hole12, R.id.Hole13, R.id.Hole14, R.id.Hole15, R.id.Hole16, R.id.Hole17, R.id.Hole18 };
    /**
     * Each total cell has the same top and bottom text views as a hole cell, which lets clear and
     * the setters treat them the same way.
     */
    private final static int[] mTotalsIds = new int[] { R.id.Out, R.id.In, R.id.Total };

    /**
     * Intent extra key for the scorecard id. When the extra is absent, onCreate falls back to the
     * no-argument lookup.
     */
    private final static String ID = "id";

    /**
     * A value of -1 means every player is shown in the grid. A value from 0 to 3 is the index into
     * the scorecard items of the single player shown in detail mode.
     */
    private int mDisplayPlayerIndex = -1;
    private Settings mSettings;
    private Scorecard mScorecard;

    public static Intent createIntent(final Context context) {
        return new Intent(context, ScorecardActivity.class);
    }

    /**
     * Builds an intent that opens one specific scorecard; the id travels as a string extra and is
     * read back in onCreate.
     */
    public static Intent createIntent(final Context context, final String id) {
        Intent intent = new Intent(context, ScorecardActivity.class);
        intent.putExtra(ID, id);
        return intent;
    }

    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate(savedInstanceState);
        // Fullscreen flags are set on the window so the scorecard layout fills the screen without
        // the status bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.scorecard);

        // A missing extra gives null, which selects the no-argument lookup. The loaded scorecard
        // must not be null, because its facility name is read straight away.
        String id = getIntent().getStringExtra(ID);
        if (id == null)
            mScorecard = Scorecard.find();
        else
            mScorecard = Scorecard.find(id);

        // Settings are only read in detail mode, where the primary or secondary scoring type
        // decides which stat rows appear.
        mSettings = Settings.find();

        TextView facilityNameTextView = (TextView)findViewById(R.id.FacilityNameTextView);
        TextView locationTextView = (TextView)findViewById(R.id.LocationTextView);
        facilityNameTextView.setText(mScorecard.getFacilityName());
        locationTextView.setText(mScorecard.getLocation());

        // Every slot gets the listener and its index as a tag, even slots without a player;
        // onClick ignores indexes at or beyond the player count.
        for (int i = 0; i < mPlayerTextViewIds.length; i++) {
            View playerView = findViewById(mPlayerTextViewIds[i]);
            playerView.setOnClickListener(onClick);
            playerView.setTag(i);
        }

        // If there's only one person on the scorecard, bind the details right away.
        if (mScorecard.getScorecardItems().length == 1)
            mDisplayPlayerIndex = 0;

        // Bind the screen according to the data passed in.
        bindScreen();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Logged on each resume, so returning to this screen from another one counts as another
        // page view.
        EventLog.logPageView(this.getClass());
    }

    private View.OnClickListener onClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // This is the slot index from 0 to 3 that onCreate stored as the tag.
            int index = (Integer)v.getTag();
            int length = mScorecard.getScorecardItems().length;

            // If there's one or fewer players, then we don't need to allow the user to click on the
            // player names to look at the detailed scores.
            if (length <= 1)
                return;

            // The user re-pressed the player.  Bring back the other scores as well.
            if (index == 0 && mDisplayPlayerIndex != -1) {
                // In detail mode, slots 1 to 3 are hidden and slot 0 shows the chosen player, so a
                // tap there lands here and returns to the full grid. Example: with three players
                // and player 2 shown, tapping slot 0 resets the index to -1 and redraws all three
                // players.
                mDisplayPlayerIndex = -1;
                bindScreen();
            } else if (index < length) {
                // From the grid, tapping slot i with i below the player count shows player i in
                // detail. A tap on slot 0 in grid mode also reaches this branch and shows player
                // 0.
                mDisplayPlayerIndex = index;
                bindScreen();
            }
        }
    };

    /**
     * Redraws the whole screen from mDisplayPlayerIndex. clear runs first because both modes only
     * write the cells they use, and values left over from the other mode would otherwise remain
     * visible.
     */
    private void bindScreen() {
        // Clear all the contents inside the scorecard.
        clear();

        // No user selected, so show the player names, and the scores.
        if (mDisplayPlayerIndex == -1) {
            setPlayerNames();
            setScores();
        }
        else {
            // As in setScores, the first player's handicap flag gates handicap display, even when
            // another player is the one selected.
            boolean useHandicap = mScorecard.getScorecardItems()[0].getPlayer().getUseHandicap();

            // User selected a player, so show the details for that player.
            ScorecardItem scorecardItem = mScorecard.getScorecardItems()[mDisplayPlayerIndex];
            // The selected player is always drawn into slot 0 and the first score row, whatever
            // their index, so the detail rows below line up under them.
            TextView playerView = (TextView)findViewById(mPlayerTextViewIds[0]);
            View scoreView = findViewById(mScorecardItemIds[0]);
            setPlayerName(scorecardItem, playerView);
            setScore(scorecardItem, scoreView, useHandicap);

            // Also show the detailed stats.
            setScoreDetails(scorecardItem);
        }
    }

    private void setTextViewText(int textViewId, String text) {
        TextView textView = (TextView)findViewById(textViewId);
        textView.setText(text);
    }

    /**
     * Takes a string resource id rather than literal text; used for the stat row headings in
     * detail mode.
     */
    private void setTextViewText(int textViewId, int stringId) {
        TextView textView = (TextView)findViewById(textViewId);
        textView.setText(stringId);
    }

    /**
     * Resets all four name views, the five stat headings, and every hole and total cell in all
     * four rows to empty black size-13 text on white, with every image hidden. The setters rely on
     * this baseline; for example, handicap and fairway images are only ever switched to visible,
     * never back.
     */
    private void clear() {
        // Empty all the player names and make them visible again.
        for (int i = 0; i < mPlayerTextViewIds.length; i++) {
            TextView playerView = (TextView)findViewById(mPlayerTextViewIds[i]);
            playerView.setText("");
            playerView.setVisibility(View.VISIBLE);
        }

        setTextViewText(R.id.ScorecardPuttsTextView, "");
        setTextViewText(R.id.ScorecardFairwaysTextView, "");
        setTextViewText(R.id.ScorecardGIRTextView, "");
        setTextViewText(R.id.ScorecardSandShotsTextView, "");
        setTextViewText(R.id.ScorecardPenaltyTextView, "");

        // Clear out the scorecard so that we can re-use it for multiple scorecards.
        for (int i = 0; i < mScorecardItemIds.length; i++) {
            View item = findViewById(mScorecardItemIds[i]);

            for (int j = 0; j < mScoreIds.length; j++) {
                View scoreView = item.findViewById(mScoreIds[j]);
                clearTextView(scoreView.findViewById(R.id.TopTextView));
                clearTextView(scoreView.findViewById(R.id.BottomTextView));

                ImageView topImageView = (ImageView)scoreView.findViewById(R.id.TopImageView);
                ImageView bottomImageView = (ImageView)scoreView.findViewById(R.id.BottomImageView);
                ImageView handicapImageView = (ImageView)scoreView.findViewById(R.id.HandicapImageView);
                // GONE rather than INVISIBLE, so the images take no space until setHoleScore or
                // setScoreDetails shows them.
                topImageView.setVisibility(View.GONE);
                bottomImageView.setVisibility(View.GONE);
                handicapImageView.setVisibility(View.GONE);
            }

            for (int j = 0; j < mTotalsIds.length; j++) {
                View totalView = item.findViewById(mTotalsIds[j]);
                clearTextView(totalView.findViewById(R.id.TopTextView));
                clearTextView(totalView.findViewById(R.id.BottomTextView));
            }
        }
    }

    private void clearTextView( View scoreViewResource ) {
        TextView textView = (TextView)scoreViewResource;
        textView.setText("");
        // Restores size 13 after setHoleScore and setScoreTotal have enlarged gross scores to 22.
        textView.setTextSize(13);
        textView.setTextColor(Color.BLACK);
        textView.setBackgroundColor(Color.WHITE);
    }

    private void setPlayerNames()
    {
        ScorecardItem[] scorecardItems = mScorecard.getScorecardItems();
        // Iterates over the scorecard items, not the four slots, so unused name views stay empty
        // from clear.
        for (int i = 0; i < scorecardItems.length; i++) {
            TextView playerView = (TextView)findViewById(mPlayerTextViewIds[i]);
            setPlayerName(scorecardItems[i], playerView);
        }
    }

    private void setPlayerName(ScorecardItem scorecardItem, TextView playerView)
    {
        String playerName = scorecardItem.getPlayer().getDisplayName();
        playerView.setText(playerName);
        playerView.setVisibility(View.VISIBLE);
    }

    private void setScores()
    {
        ScorecardItem[] scorecardItems = mScorecard.getScorecardItems();
        boolean useHandicap = false;

        for (int i = 0; i < scorecardItems.length; i++) {
            // Whether or not the first player is using a handicap determines whether we'll use the
            // handicap for everyone.
            if (i == 0)
                useHandicap = scorecardItems[i].getPlayer().getUseHandicap();
            // The flag is read from player 0 on the first pass and reused for later players;
            // setScore also requires each player's own flag.
            setScore(scorecardItems[i], findViewById(mScorecardItemIds[i]), useHandicap);
        }
    }

    private void setScore(ScorecardItem scorecardItem, View root, boolean useHandicap)
    {
        HoleScore[] holeScores = scorecardItem.getHoleScores();
        // A player's net score and handicap icons appear only when both the card-wide flag and the
        // player's own flag are set. For example, if player 0 has no handicap, no player's
        // handicap is shown.
        boolean playerUsingHandicap = useHandicap ? scorecardItem.getPlayer().getUseHandicap() : false;

        for (int i = 0; i < holeScores.length; i++) {
            // Set the score for each individual hole.
            setHoleScore(holeScores[i], root.findViewById(mScoreIds[i]), playerUsingHandicap);
        }

        // The In, Out and Total cells sit in the same row after the hole cells; a null total
        // leaves its cell empty.
        setScoreTotal(scorecardItem.getInTotal(), root.findViewById(R.id.In), playerUsingHandicap);
        setScoreTotal(scorecardItem.getOutTotal(), root.findViewById(R.id.Out), playerUsingHandicap);
        setScoreTotal(scorecardItem.getTotal(), root.findViewById(R.id.Total), playerUsingHandicap);
    }

    private void setHoleScore(HoleScore holeScore, View scoreViewResource, boolean useHandicap)
    {
        // The top text holds gross strokes; the bottom text holds the net score or the round
        // score.
        TextView grossTextView = (TextView)scoreViewResource.findViewById(R.id.TopTextView);
        TextView netTextView = (TextView)scoreViewResource.findViewById(R.id.BottomTextView);
        ImageView handicapImageView = (ImageView)scoreViewResource.findViewById(R.id.HandicapImageView);

        // Set the player's score (if there is one), along with the color of the circle around the score.
        grossTextView.setText(Integer.toString(holeScore.getStrokes()));
        // Gross text is large and white so it sits on the colored circle drawables chosen below.
        // With 0 strokes the text "0" is white on a white background, so the cell looks blank.
        grossTextView.setTextSize(22);
        grossTextView.setTextColor(Color.WHITE);

        // Zero strokes leaves the bottom text empty, as set by clear.
        if (holeScore.getStrokes() != 0) {
            // If we're using the handicap, then we will show the net score.
            if (useHandicap)
                netTextView.setText(holeScore.getNetScore() + "");
            else
                netTextView.setText(holeScore.getRoundScore());
        }

        // The background is picked from getParScore: 2 or more is black, 1 green, 0 blue, -1 red,
        // and anything lower, such as -3, yellow. A stroke count of 0 or less keeps a plain white
        // background whatever the par score.
        if (holeScore.getStrokes() <= 0) {
            grossTextView.setBackgroundColor(Color.WHITE);
        } else if (holeScore.getParScore() >= 2) {
            grossTextView.setBackgroundResource(R.drawable.scorecard_par_black);
        } else if (holeScore.getParScore() == 1) {
            grossTextView.setBackgroundResource(R.drawable.scorecard_par_green);
        } else if (holeScore.getParScore() == 0) {
            grossTextView.setBackgroundResource(R.drawable.scorecard_par_blue);
        } else if (holeScore.getParScore() == -1) {
            grossTextView.setBackgroundResource(R.drawable.scorecard_par_red);
        } else {
            grossTextView.setBackgroundResource(R.drawable.scorecard_par_yellow);
        }

        // If this user is using handicaps, and it's a dot or box that we have to place, then do so.
        if (useHandicap) {
            // The handicap icon follows the handicap strokes: -2 or lower and -1 use the plus
            // icons, 1 to 3 their own icons, and 4 or more the 4 icon. A value of 0 matches no
            // branch, so the icon stays hidden from clear.
            if (holeScore.getHandicapStrokes() <= -2) {
                handicapImageView.setImageResource(R.drawable.scorecard_handicap_plus_2);
                handicapImageView.setVisibility(View.VISIBLE);
            } else if (holeScore.getHandicapStrokes() == -1) {
                handicapImageView.setImageResource(R.drawable.scorecard_handicap_plus_1);
                handicapImageView.setVisibility(View.VISIBLE);
            } else if (holeScore.getHandicapStrokes() == 1) {
                handicapImageView.setImageResource(R.drawable.scorecard_handicap_1);
                handicapImageView.setVisibility(View.VISIBLE);
            } else if (holeScore.getHandicapStrokes() == 2) {
                handicapImageView.setImageResource(R.drawable.scorecard_handicap_2);
                handicapImageView.setVisibility(View.VISIBLE);
            } else if (holeScore.getHandicapStrokes() == 3) {
                handicapImageView.setImageResource(R.drawable.scorecard_handicap_3);
                handicapImageView.setVisibility(View.VISIBLE);
            } else if (holeScore.getHandicapStrokes() >= 4) {
                handicapImageView.setImageResource(R.drawable.scorecard_handicap_4);
                handicapImageView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Fills a total cell only when the gross score is positive, so a half with no recorded strokes
     * shows nothing. Unlike hole cells, the text keeps clear's black color, at size 22, on white.
     */
    private void setScoreTotal(ScorecardItemTotal total, View root, boolean useHandicap)
    {
        // If there is no total score, then do nothing!
        if (total == null)
            return;

        TextView grossTextView = (TextView)root.findViewById(R.id.TopTextView);
        TextView netTextView = (TextView)root.findViewById(R.id.BottomTextView);

        int grossScore = total.getGrossScore();
        if (grossScore > 0) {
            grossTextView.setText(Integer.toString(grossScore));
            grossTextView.setTextSize(22);

            if (useHandicap)
                netTextView.setText(total.getNetScore() + "");
            else
                netTextView.setText(total.getRoundScore());
        }
    }

    // Putts are shown for scoring types 0 and 1.
    private boolean getShowPutts(int scoringType) {
        switch (scoringType) {
            case 0:
            case 1:
                return true;
            default:
                return false;
        }
    }

    // Stats are shown only for scoring type 0.
    private boolean getShowStats(int scoringType) {
        switch (scoringType) {
            case 0:
                return true;
            default:
                return false;
        }
    }

    /**
     * Detail mode only. Uses rows 2 to 4 for the par and putts, the fairway and
     * green-in-regulation images, and the sand and penalty counts of the player shown in row 1,
     * then fills the same rows' In, Out and Total cells.
     */
    private void setScoreDetails(ScorecardItem scorecardItem)
    {
        // The player names should all be hidden when we're just dealing with one player's scorecard.
        for (int i = 1; i < mPlayerTextViewIds.length; i++) {
            TextView textView = (TextView)findViewById(mPlayerTextViewIds[i]);
            textView.setVisibility(View.GONE);
        }

        // Based on the settings, we will either show the primary scoring type, or the secondary scoring type.
        int scoringType = mSettings.getPrimaryGolferScoringType();
        // Player index 0 uses the primary scoring type and any other index uses the secondary one.
        // For example, selecting player 2 with secondary type 1 shows putts but no stats.
        if (mDisplayPlayerIndex > 0)
            scoringType = mSettings.getSecondaryGolferScoringType();

        // Based on the scoring type, we will see if we need to show stats or putts.
        boolean showPutts = getShowPutts(scoringType);
        boolean showStats = getShowStats(scoringType);

        // Row headings are only set when their data will be shown; otherwise they stay empty from
        // clear.
        if (showPutts)
            setTextViewText(R.id.ScorecardPuttsTextView, R.string.PuttsScorecard);
        if (showStats) {
            setTextViewText(R.id.ScorecardFairwaysTextView, R.string.Fairways);
            setTextViewText(R.id.ScorecardGIRTextView, R.string.GIR);
            setTextViewText(R.id.ScorecardSandShotsTextView, R.string.SandShots);
            setTextViewText(R.id.ScorecardPenaltyTextView, R.string.PenaltyStrokes);
        }

        HoleScore[] holeScores = scorecardItem.getHoleScores();
        // The rows that show other players in grid mode are reused here as the three detail rows.
        View par = findViewById(R.id.ScorecardItem2);
        View fairwaysAndGir = findViewById(R.id.ScorecardItem3);
        View sandAndPenalty = findViewById(R.id.ScorecardItem4);

        // Fill in the details for the hole scores.
        for (int i = 0; i < holeScores.length; i++) {
            HoleScore holeScore = holeScores[i];
            View parRoot = par.findViewById(mScoreIds[i]);
            View fairwaysAndGirRoot = fairwaysAndGir.findViewById(mScoreIds[i]);
            View sandAndPenaltyRoot = sandAndPenalty.findViewById(mScoreIds[i]);

            TextView holePar = (TextView)parRoot.findViewById(R.id.TopTextView);
            TextView holePutts = (TextView)parRoot.findViewById(R.id.BottomTextView);

            ImageView holeFairways = (ImageView)fairwaysAndGirRoot.findViewById(R.id.TopImageView);
            ImageView holeGIR = (ImageView)fairwaysAndGirRoot.findViewById(R.id.BottomImageView);

            TextView holeSand = (TextView)sandAndPenaltyRoot.findViewById(R.id.TopTextView);
            TextView holePenalty = (TextView)sandAndPenaltyRoot.findViewById(R.id.BottomTextView);

            // Par is shown for every hole, while putts and stats below are filled only for holes
            // with strokes recorded.
            holePar.setText(Integer.toString(holeScore.getPar()));

            if (holeScore.getStrokes() > 0) {
                if (showPutts) {
                    // If we picked up the ball, we will denote that by having a dash in the box.
                    if (holeScore.getPickedUpBall())
                        holePutts.setText("\u2014");
                    else
                        holePutts.setText(Integer.toString(holeScore.getPutts()));
                }

                if (showStats) {
                    // Figure out whether or not we hit the fairway with this shot.  If we did, then show either
                    // green in the box, or if we missed, red with the corresponding direction we missed.
                    if (holeScore.getHasTeeShotResult()) {
                        // The fairway image is only shown when a tee shot result was recorded;
                        // otherwise it stays hidden from clear.
                        holeFairways.setVisibility(View.VISIBLE);
                        switch (holeScore.getTeeShotResult()) {
                            case HoleScore.TEE_SHOT_RESULT_HIT:
                                holeFairways.setBackgroundResource(R.drawable.scorecard_fairway_hit);
                                break;
                            case HoleScore.TEE_SHOT_RESULT_LONG:
                                holeFairways.setBackgroundResource(R.drawable.scorecard_fairway_long);
                                break;
                            case HoleScore.TEE_SHOT_RESULT_LEFT:
                                holeFairways.setBackgroundResource(R.drawable.scorecard_fairway_left);
                                break;
                            case HoleScore.TEE_SHOT_RESULT_RIGHT:
                                holeFairways.setBackgroundResource(R.drawable.scorecard_fairway_right);
                                break;
                            case HoleScore.TEE_SHOT_RESULT_SHORT:
                                holeFairways.setBackgroundResource(R.drawable.scorecard_fairway_short);
                                break;
                        }
                    }

                    // If we hit the green under regulation, color it in green, and if we missed, color in red.
                    if (holeScore.getHasGir()) {
                        // The GIR image is shown only if a green-in-regulation result exists, and
                        // its drawable then tells a hit from a miss.
                        holeGIR.setVisibility(View.VISIBLE);
                        if (holeScore.getGir())
                            holeGIR.setBackgroundResource(R.drawable.scorecard_gir_hit);
                        else
                            holeGIR.setBackgroundResource(R.drawable.scorecard_gir_miss);
                    }

                    // If we hit sand shots, show them in the box.
                    if (holeScore.getSandShots() > 0) {
                        // Zero sand or penalty shots leaves the box empty and white rather than
                        // showing 0.
                        holeSand.setText(Integer.toString(holeScore.getSandShots()));
                        holeSand.setBackgroundResource(R.drawable.scorecard_sandshot_background);
                    }

                    // If we took penalty shots, show them in the box.
                    if (holeScore.getPenaltyShots() > 0) {
                        holePenalty.setText(Integer.toString(holeScore.getPenaltyShots()));
                        holePenalty.setBackgroundResource(R.drawable.scorecard_penaltyshot_background);
                    }
                }
            }
        }

        // Set the totals for this player.
        setScoreTotalDetail(scorecardItem.getInTotal(), R.id.In, showPutts, showStats);
        setScoreTotalDetail(scorecardItem.getOutTotal(), R.id.Out, showPutts, showStats);
        setScoreTotalDetail(scorecardItem.getTotal(), R.id.Total, showPutts, showStats);
    }

    /**
     * Fills one total column (In, Out or Total) of the three detail rows; the column is found by
     * looking up resourceId inside each row.
     */
    private void setScoreTotalDetail(ScorecardItemTotal total, int resourceId, boolean showPutts, boolean showStats)
    {
        // If the totals are null, then there are no details to show.
        if (total == null)
            return;

        // Get all the row roots for the totals.
        View par = findViewById(R.id.ScorecardItem2);
        View fairwaysAndGir = findViewById(R.id.ScorecardItem3);
        View sandAndPenalty = findViewById(R.id.ScorecardItem4);

        // Get the total details for this total.
        View parRoot = par.findViewById(resourceId);
        View fairwaysAndGirRoot = fairwaysAndGir.findViewById(resourceId);
        View sandAndPenaltyRoot = sandAndPenalty.findViewById(resourceId);

        TextView holePar = (TextView)parRoot.findViewById(R.id.TopTextView);
        TextView holePutts = (TextView)parRoot.findViewById(R.id.BottomTextView);

        // In the total cells, the fairway and GIR values are text percentages rather than the
        // images used in hole cells.
        TextView holeFairways = (TextView)fairwaysAndGirRoot.findViewById(R.id.TopTextView);
        TextView holeGIR = (TextView)fairwaysAndGirRoot.findViewById(R.id.BottomTextView);

        TextView holeSand = (TextView)sandAndPenaltyRoot.findViewById(R.id.TopTextView);
        TextView holePenalty = (TextView)sandAndPenaltyRoot.findViewById(R.id.BottomTextView);

        // Total par is always shown; each other value is left blank when it is zero.
        holePar.setText(Integer.toString(total.getTotalPar()));

        if (showPutts && total.getPutts() != 0)
            holePutts.setText(Integer.toString(total.getPutts()));

        if (showStats) {
            // The fraction is scaled by 100 and truncated by the int cast, so 0.6667 becomes 66
            // and is shown as 66%.
            if (total.getFairwayHitPercentage() != 0)
                holeFairways.setText(Integer.toString((int)(total.getFairwayHitPercentage() * 100)) + "%");

            if (total.getGirPercentage() != 0)
                holeGIR.setText(Integer.toString((int)(total.getGirPercentage() * 100)) + "%");

            if (total.getSandShots() != 0)
                holeSand.setText(Integer.toString(total.getSandShots()));

            if (total.getPenaltyShots() != 0)
                holePenalty.setText(Integer.toString(total.getPenaltyShots()));
        }
    }
}
