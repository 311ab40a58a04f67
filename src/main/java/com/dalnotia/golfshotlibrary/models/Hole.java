/*
 * Builds a snapshot of the round's current hole: its number, whether it is the round's first or
 * last, whether the round scores Stableford, and whether aerial, GPS and scorecard views exist for
 * it. findCurrent runs one row query through DatabaseHelper.queryRowXml, feeding in values that
 * Round works out. parseXml reads the row's XML with a SAX handler into a new Hole. Each flag
 * arrives as a number and is true when it is not 0. A parse failure is logged and gives null.
 */
package com.dalnotia.golfshotlibrary.models;

import com.dalnotia.golfshotlibrary.utility.DatabaseHelper;
import com.dalnotia.golfshotlibrary.utility.L;

import java.io.StringReader;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class Hole {

	//<editor-fold desc="Private members">

	private int mHoleNumber;
	private boolean mIsFirst;
	private boolean mIsStableford;
	private boolean mIsLast;
	private boolean mHasAerial;
	private boolean mHasGps;
	private boolean mHasScorecard;

	//</editor-fold>

	//<editor-fold desc="Getters">

	public int getHoleNumber() {
		return mHoleNumber;
	}

	public boolean getIsFirst() {
		return mIsFirst;
	}

	public boolean getIsStableford() {
		return mIsStableford;
	}

	public boolean getIsLast() {
		return mIsLast;
	}

	public boolean getHasAerial() {
		return mHasAerial;
	}

	public boolean getHasGps() {
		return mHasGps;
	}

	public boolean getHasScorecard() {
		return mHasScorecard;
	}

	//</editor-fold>

	//<editor-fold desc="Fetch">

	public static Hole findCurrent() {
		String xml = nativeFindCurrent();
		return parseXml(xml);
	}

	//</editor-fold>

	//<editor-fold desc="Parsing">

	private static Hole parseXml(String xml) {
		Hole result = null;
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

		private Hole mResult;
		private String mNode;
		private String mCharacters;

		public Hole getResult() {
			return mResult;
		}

		@Override
		public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
			super.startElement(uri, localName, qName, attributes);
			// The hole element creates the result; every other tag is treated as a field name for
			// endElement to match.
			if (localName.equals("hole")) {
				mResult = new Hole();
			} else {
				mNode = localName;
			}
			mCharacters = null;
		}

		@Override
		public void endElement(String uri, String localName, String qName) throws SAXException {
			super.endElement(uri, localName, qName);
			if (mCharacters != null) {
				// Child tags must match the column aliases in nativeFindCurrent. A tag with no
				// branch here is ignored, and one with no text leaves its field at 0 or false.
				if (mNode.equals("holeNumber")) {
					mResult.mHoleNumber = Integer.parseInt(mCharacters);
				} else if (mNode.equals("isFirst")) {
					mResult.mIsFirst = Integer.parseInt(mCharacters) != 0;
				} else if (mNode.equals("isLast")) {
					mResult.mIsLast = Integer.parseInt(mCharacters) != 0;
				} else if (mNode.equals("hasAerial")) {
					mResult.mHasAerial = Integer.parseInt(mCharacters) != 0;
				} else if (mNode.equals("hasGps")) {
					mResult.mHasGps = Integer.parseInt(mCharacters) != 0;
				} else if (mNode.equals("hasScorecard")) {
					mResult.mHasScorecard = Integer.parseInt(mCharacters) != 0;
				} else if (mNode.equals("isStableford")) {
					mResult.mIsStableford = Integer.parseInt(mCharacters) != 0;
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
	 * The current round's hole: holeNumber counts the round's holes from 1 over both courses
	 * (hole index + 1), so the back nine's first hole is 10.
	 */
	private static String nativeFindCurrent() {
		// The total hole count is bound as a string and cast, so the comparison is numeric. With
		// 18 holes, hole_index 17 gives holeNumber 18 and isLast 1, while hole_index 0 gives
		// isFirst 1. The three Round flags are computed in Java and returned as constant columns.
		return DatabaseHelper.queryRowXml("hole", "select c.hole_index + 1 as holeNumber, c.hole_index = 0 as isFirst,"
				+ " c.hole_index + 1 = cast(? as integer) as isLast, ? as hasAerial, ? as hasGps, ? as hasScorecard,"
				+ " r.scoring_system = 1 as isStableford from current_hole c join round r on r.id = c.round_id",
				Integer.toString(Round.getTotalHoleCount()), flag(Round.currentHoleHasAerial()), flag(Round.currentHoleHasGps()),
				flag(Round.currentHoleHasScorecard()));
	}

	/**
	 * Encodes a flag as "1" or "0", which the handler's parseInt(...) != 0 turns back into the
	 * same boolean.
	 */
	private static String flag(boolean value) {
		return value ? "1" : "0";
	}

	//</editor-fold>

}
