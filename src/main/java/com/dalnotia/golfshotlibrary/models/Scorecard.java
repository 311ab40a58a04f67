package com.dalnotia.golfshotlibrary.models;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dalnotia.golfshotlibrary.utility.DatabaseHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Scorecard {
    private String mFacilityName;
    private String mLocation;

    public String getFacilityName() {
        return mFacilityName;
    }

    public String getLocation() {
        return mLocation;
    }

    private ScorecardItem[] mScorecardItems;

    public ScorecardItem[] getScorecardItems() {
        return mScorecardItems;
    }

    public static Scorecard find() {
        String xml = nativeFind();
        return (Scorecard) XStreamHelper.fromXML(xml);
    }

    public static Scorecard find(String roundId) {
        String xml = nativeFindById(roundId);
        return (Scorecard) XStreamHelper.fromXML(xml);
    }

    // The scores are kept in the hole_score table (see golfshot.sql).

    /**
     * The current round's scorecard.
     */
    private static String nativeFind() {
        return XStreamHelper.toXML(build(Round.getCurrentRoundId()));
    }

    /**
     * The scorecard of the round with this id.
     */
    private static String nativeFindById(String roundId) {
        return XStreamHelper.toXML(build(roundId));
    }

    /**
     * A round's holes in play order (the front course's, then the back course's): course id, hole
     * number, par and stroke index each.
     */
    static List<String[]> holes(String roundId) {
        List<String[]> holes = new ArrayList<String[]>();
        try (Cursor c = DatabaseHelper.getDB().rawQuery("select 0 as part, h.course_id, h.number, h.par, h.handicap"
                + " from round r join hole h on h.course_id = r.front_course_id where r.id = ? union all"
                + " select 1, h.course_id, h.number, h.par, h.handicap from round r join hole h on h.course_id = r.back_course_id"
                + " where r.id = ? order by part, number", new String[] { roundId, roundId })) {
            while (c.moveToNext()) {
                holes.add(new String[] { c.getString(1), c.getString(2), c.getString(3), c.getString(4) });
            }
        }
        return holes;
    }

    /**
     * A round's scorecard (an empty one for no round): its players in order, each with a score on
     * every hole of the round, handicap strokes given by the holes' stroke indexes.
     */
    static Scorecard build(String roundId) {
        SQLiteDatabase db = DatabaseHelper.getDB();
        Scorecard card = new Scorecard();
        List<String[]> holes = holes(roundId);
        final int n = holes.size();
        final int[] index = new int[n];
        Integer[] hardest = new Integer[n];
        for (int i = 0; i < n; i++) {
            index[i] = Integer.parseInt(holes.get(i)[3]);
            hardest[i] = i;
        }
        // Ranked by stroke index, the earlier of two equal ones first (the same nine twice).
        Arrays.sort(hardest, (a, b) -> index[a] != index[b] ? index[a] - index[b] : a - b);
        int[] rank = new int[n];
        for (int i = 0; i < n; i++) {
            rank[hardest[i]] = i + 1;
        }
        Settings settings = Settings.find();
        Settings stableford = null;
        List<ScorecardItem> items = new ArrayList<ScorecardItem>();
        try (Cursor round = db.rawQuery("select c.facility_name, c.city, c.state, r.scoring_system from round r"
                + " join course c on c.id = r.front_course_id where r.id = ?", new String[] { roundId })) {
            if (round.moveToFirst()) {
                card.mFacilityName = round.getString(0);
                card.mLocation = round.getString(1) + ", " + round.getString(2);
                stableford = round.getInt(3) == 1 ? settings : null;
            }
        }
        try (Cursor player = db.rawQuery("select position, player_id, use_handicap, handicap from round_player where round_id = ?"
                + " order by position", new String[] { roundId })) {
            while (player.moveToNext()) {
                Player who = Player.findById(player.getString(1));
                who.setUseHandicap(player.getInt(2) != 0);
                HoleScore[] scores = new HoleScore[n];
                try (Cursor row = db.rawQuery("select hole_index, strokes, putts, picked_up, tee_shot_club, tee_shot_result,"
                        + " sand_shots, penalty_shots from hole_score where round_id = ? and position = ? order by hole_index",
                        new String[] { roundId, player.getString(0) })) {
                    boolean more = row.moveToFirst();
                    int toPar = 0;
                    for (int i = 0; i < n; i++) {
                        boolean scored = more && row.getInt(0) == i;
                        scores[i] = new HoleScore(scored ? row : null, Integer.parseInt(holes.get(i)[2]), who.getUseHandicap(),
                                handicapStrokes(player.getDouble(3), rank[i], n), settings.usePutts(player.getInt(0)), stableford, toPar);
                        toPar += scores[i].getStrokes() > 0 ? scores[i].getParScore() : 0;
                        more = scored ? row.moveToNext() : more;
                    }
                }
                items.add(new ScorecardItem(who, scores, stableford));
            }
        }
        card.mScorecardItems = items.toArray(new ScorecardItem[items.size()]);
        return card;
    }

    /**
     * The handicap strokes on the hole ranked rank (1 the hardest) of a round of n holes. The
     * handicap is signed as Player keeps it (a usual one negative, a plus one positive); turned
     * around and scaled to n holes of 18 it gives the strokes, one a hole from the hardest and
     * round again while some are left. A plus handicap gives strokes back the same way from the
     * easiest hole.
     */
    static int handicapStrokes(double handicap, int rank, int n) {
        int playing = (int) Math.round(-handicap * n / 18);
        int each = Math.abs(playing) / n;
        int rest = Math.abs(playing) % n;
        return playing >= 0 ? each + (rank <= rest ? 1 : 0) : -(each + (rank > n - rest ? 1 : 0));
    }
}
