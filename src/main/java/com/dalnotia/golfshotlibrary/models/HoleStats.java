/*
 * Fetches the current hole's par, stroke index and length for one player of the round. find(index)
 * runs a single row query for that player's position through DatabaseHelper.queryRowXml. parseXml
 * then reads the row's XML with a SAX handler into a new HoleStats. The par, handicap, distance
 * and distanceUnit tags it reads are the query's column aliases. A parse failure is logged and
 * gives null.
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

@SuppressWarnings({ "unused", "UnusedDeclaration", "CanBeFinal" })
public class HoleStats {

	//<editor-fold desc="Private members">

	private int mPar;
	private int mHandicap;
	private double mDistance;
	private String mDistanceUnit;

	//</editor-fold>

	//<editor-fold desc="Getters">

	public int getPar() {
		return mPar;
	}

	public int getHandicap() {
		return mHandicap;
	}

	public double getDistance() {
		return mDistance;
	}

	public String getDistanceUnit() {
		return mDistanceUnit;
	}

	//</editor-fold>

	//<editor-fold desc="Fetch">

	public static HoleStats find(int index) {
		String xml = nativeFind(index);
		return parseXml(xml);
	}

	//</editor-fold>

	//<editor-fold desc="Parsing">

	private static HoleStats parseXml(String xml) {
		HoleStats result = null;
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

		private HoleStats mResult;
		private String mNode;
		private String mCharacters;

		public HoleStats getResult() {
			return mResult;
		}

		@Override
		public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
			super.startElement(uri, localName, qName, attributes);
			if (localName.equals("holeStats")) {
				mResult = new HoleStats();
			} else {
				mNode = localName;
			}
			mCharacters = null;
		}

		@Override
		public void endElement(String uri, String localName, String qName) throws SAXException {
			super.endElement(uri, localName, qName);
			if (mCharacters != null) {
				if (mNode.equals("par")) {
					mResult.mPar = Integer.parseInt(mCharacters);
				} else if (mNode.equals("handicap")) {
					mResult.mHandicap = Integer.parseInt(mCharacters);
				} else if (mNode.equals("distance")) {
					mResult.mDistance = Double.parseDouble(mCharacters);
				} else if (mNode.equals("distanceUnit")) {
					// The unit is kept as the raw query text, "meters" or "yards", without the
					// Core.T step that Gender and Handicap names go through.
					mResult.mDistanceUnit = mCharacters;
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
	 * The current hole's par, stroke index and, from the teebox this player (the round's player
	 * index) plays on its course, its length in the user's unit: metres or yards.
	 */
	private static String nativeFind(int index) {
		// Only distance type 1 counts as metric; any other value keeps yards.
		boolean metric = Settings.find().getDistanceType() == 1;
		// Yardage is multiplied by 0.9144 for metres or 1 for yards, so 395 yards becomes 361.188.
		// The teebox is the player's front choice when course_index is 0 and the back choice
		// otherwise. The left joins keep the row when the player or the tee length is missing, so
		// par and stroke index still come back with a null distance.
		return DatabaseHelper.queryRowXml("holeStats", "select h.par as par, h.handicap as handicap, t.yardage * ? as distance,"
				+ " ? as distanceUnit from current_hole c join hole h on h.course_id = c.course_id and h.number = c.hole_number"
				+ " left join round_player p on p.round_id = c.round_id and p.position = cast(? as integer)"
				+ " left join hole_tee t on t.course_id = c.course_id and t.hole_number = c.hole_number"
				+ " and t.teebox = case c.course_index when 0 then p.front_teebox else p.back_teebox end",
				metric ? "0.9144" : "1", metric ? "meters" : "yards", Integer.toString(index));
	}

	//</editor-fold>

}
