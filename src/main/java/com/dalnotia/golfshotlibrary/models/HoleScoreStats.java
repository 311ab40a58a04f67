/*
 * Gathers the user's history on the hole now being played as four figures: fairway hit rate, green
 * in regulation rate, average gross score and average putts. nativeFind first reads the current
 * hole. It then walks every other completed, undeleted round on the same course, rebuilds each
 * round's scorecard through Scorecard, and totals the user's scored holes that match the course
 * and hole number. It writes the totals as XML, which parseXml reads back into one object; a parse
 * failure is logged and gives null.
 */
package com.dalnotia.golfshotlibrary.models;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dalnotia.golfshotlibrary.utility.DatabaseHelper;
import com.dalnotia.golfshotlibrary.utility.L;

import java.io.StringReader;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class HoleScoreStats {

	//<editor-fold desc="Private members">

	private double mFairwaysHitPercentage;
	private double mGreensInRegulationPercentage;
	private double mScoreAverage;
	private double mPuttsAverage;

	//</editor-fold>

	//<editor-fold desc="Getters">

	public double getFairwaysHitPercentage() {
		return mFairwaysHitPercentage;
	}

	public double getGreensInRegulationPercentage() {
		return mGreensInRegulationPercentage;
	}

	public double getScoreAverage() {
		return mScoreAverage;
	}

	public double getPuttsAverage() {
		return mPuttsAverage;
	}

	//</editor-fold>

	//<editor-fold desc="Fetch">

	public static HoleScoreStats find() {
		String xml = nativeFind();
		return parseXml(xml);
	}

	//</editor-fold>

	//<editor-fold desc="Parsing">

	private static HoleScoreStats parseXml(String xml) {
		HoleScoreStats result = null;
		try {
			XmlHandler handler = new XmlHandler();
			SAXParserFactory factory = SAXParserFactory.newInstance();
			SAXParser parser = factory.newSAXParser();
			XMLReader reader = parser.getXMLReader();
			reader.setContentHandler(handler);
			reader.parse(new InputSource(new StringReader(xml)));
			result = handler.getResult();
		} catch (Exception e) {
			L.i(e.getMessage());
		}
		return result;
	}

	private static class XmlHandler extends DefaultHandler {

		private HoleScoreStats mResult;
		private String mNode;
		private String mCharacters;

		public HoleScoreStats getResult() {
			return mResult;
		}

		@Override
		public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
			super.startElement(uri, localName, qName, attributes);
			if (localName.equals("holeScoreStats")) {
				mResult = new HoleScoreStats();
			} else {
				mNode = localName;
			}
			mCharacters = null;
		}

		@Override
		public void endElement(String uri, String localName, String qName) throws SAXException {
			super.endElement(uri, localName, qName);
			if (mCharacters != null) {
				if (mNode.equals("fairwaysHitPercentage")) {
					mResult.mFairwaysHitPercentage = Double.parseDouble(mCharacters);
				} else if (mNode.equals("greensInRegulationPercentage")) {
					mResult.mGreensInRegulationPercentage = Double.parseDouble(mCharacters);
				} else if (mNode.equals("scoreAverage")) {
					mResult.mScoreAverage = Double.parseDouble(mCharacters);
				} else if (mNode.equals("puttsAverage")) {
					mResult.mPuttsAverage = Double.parseDouble(mCharacters);
				}
			}
			mNode = "";
		}

		@Override
		public void characters(char[] ch, int start, int length) throws SAXException {
			if (mNode != null) {
				mCharacters = (mCharacters == null ? "" : mCharacters) + new String(ch, start, length);
			}
		}
	}

	//</editor-fold>

	//<editor-fold desc="Native interop">

	/**
	 * The user's (player 0's) scores on the current hole in earlier completed rounds: the fractions
	 * of fairways and greens hit in regulation among the holes that count them, and the average
	 * score and putts.
	 */
	private static String nativeFind() {
		SQLiteDatabase db = DatabaseHelper.getDB();
		int fairways = 0, fairwaysHit = 0, girs = 0, girsHit = 0, scores = 0, strokes = 0, putts = 0;
		String[] here;
		// The cursor closes as soon as the three keys are copied, before the round queries open
		// their own cursors.
		try (Cursor hole = db.rawQuery("select round_id, course_id, hole_number from current_hole", null)) {
			if (!hole.moveToFirst()) {
				// With no current hole, the empty root element still makes the handler create a
				// HoleScoreStats, so find returns one with every figure 0 rather than null.
				return "<holeScoreStats/>";
			}
			here = new String[] { hole.getString(0), hole.getString(1), hole.getString(2) };
		}
		// The current round is left out so only earlier rounds count. The course may have been
		// played as either nine, so both course columns are matched.
		try (Cursor round = db.rawQuery("select id from round where state = 'complete' and deleted = 0 and id <> ?"
				+ " and (front_course_id = ? or back_course_id = ?)", new String[] { here[0], here[1], here[1] })) {
			while (round.moveToNext()) {
				List<String[]> holes = Scorecard.holes(round.getString(0));
				// Scorecard item 0 is taken as the user.
				HoleScore[] user = Scorecard.build(round.getString(0)).getScorecardItems()[0].getHoleScores();
				for (int i = 0; i < user.length; i++) {
					HoleScore score = user[i];
					// Relies on Scorecard.holes and the hole scores sharing one order, so index i
					// names the same hole in both. Course ids compare without case and hole
					// numbers as exact strings. Unscored holes (strokes 0) count toward nothing.
					if (score.getStrokes() > 0 && holes.get(i)[0].equalsIgnoreCase(here[1]) && holes.get(i)[1].equals(here[2])) {
						fairways += score.getHasTeeShotResult() ? 1 : 0;
						fairwaysHit += score.getHasTeeShotResult() && score.getTeeShotResult() == HoleScore.TEE_SHOT_RESULT_HIT ? 1 : 0;
						girs += score.getHasGir() ? 1 : 0;
						girsHit += score.getGir() ? 1 : 0;
						// Putts are summed only where GIR is tracked and are divided by girs
						// below, so holes without putts kept don't lower the average; two such
						// holes with 2 and 1 putts give 1.5.
						putts += score.getHasGir() ? score.getPutts() : 0;
						scores++;
						strokes += score.getGrossScore();
					}
				}
			}
		}
		// Example: 4 fairway-tracked holes with 3 hit give 0.75, and scores of 4, 5 and 4 give
		// 13/3, about 4.33.
		return "<holeScoreStats><fairwaysHitPercentage>" + ratio(fairwaysHit, fairways) + "</fairwaysHitPercentage>"
				+ "<greensInRegulationPercentage>" + ratio(girsHit, girs) + "</greensInRegulationPercentage>"
				+ "<scoreAverage>" + ratio(strokes, scores) + "</scoreAverage><puttsAverage>" + ratio(putts, girs)
				+ "</puttsAverage></holeScoreStats>";
	}

	/**
	 * Gives 0 when nothing was counted, rather than dividing by zero.
	 */
	private static double ratio(int part, int whole) {
		return whole == 0 ? 0 : (double) part / whole;
	}

	//</editor-fold>

}
