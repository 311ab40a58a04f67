/*
 * Loads the stored layups, a distance and club type per id, and writes edits back. findAll queries
 * the layup table in id order into XML via DatabaseHelper.queryXml, and a SAX handler turns it
 * into a list with one Layup per layup element. Callers change the distance or club type with the
 * setters, which touch only the object, then call save, which updates the row with the same id. A
 * parse failure is logged and findAll returns null.
 */
package com.dalnotia.golfshotlibrary.models;

import com.dalnotia.golfshotlibrary.utility.DatabaseHelper;
import com.dalnotia.golfshotlibrary.utility.L;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

@SuppressWarnings({ "unused", "UnusedDeclaration" })
public class Layup {

	//<editor-fold desc="Private members">

	private int mId;
	private double mDistance;
	private int mClubType;

	//</editor-fold>

	//<editor-fold desc="Getters">

	public int getId() {
		return mId;
	}

	public double getDistance() {
		return mDistance;
	}

	// Changes only this object; the table is untouched until save.
	public void setDistance(double value) {
		mDistance = value;
	}

	public int getClubType() {
		return mClubType;
	}

	public void setClubType(int value) {
		mClubType = value;
	}

	//</editor-fold>

	//<editor-fold desc="Save">

	public void save() {
		// Writes both editable fields together, so a setter's change is stored only when this
		// runs.
		nativeSave(mId, mDistance, mClubType);
	}

	//</editor-fold>

	//<editor-fold desc="Fetch">

	public static List<Layup> findAll() {
		String xml = nativeFindAll();
		return parseXml(xml);
	}

	//</editor-fold>

	//<editor-fold desc="Parsing">

	private static List<Layup> parseXml(String xml) {
		// Remains null if the parse throws, so findAll gives null instead of a partial list.
		List<Layup> result = null;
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

		private List<Layup> mResult;
		private Layup mCurrent;
		private String mNode;
		private String mCharacters;

		public List<Layup> getResult() {
			return mResult;
		}

		@Override
		public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
			super.startElement(uri, localName, qName, attributes);
			if (localName.equals("layups")) {
				mResult = new ArrayList<Layup>();
			} else if (localName.equals("layup")) {
				mCurrent = new Layup();
				mResult.add(mCurrent);
			} else {
				mNode = localName;
			}
			mCharacters = null;
		}

		@Override
		public void endElement(String uri, String localName, String qName) throws SAXException {
			super.endElement(uri, localName, qName);
			if (mCharacters != null) {
				if (mNode.equals("id")) {
					mCurrent.mId = Integer.parseInt(mCharacters);
				} else if (mNode.equals("distance")) {
					mCurrent.mDistance = Double.parseDouble(mCharacters);
				} else if (mNode.equals("clubType")) {
					mCurrent.mClubType = Integer.parseInt(mCharacters);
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

	private static String nativeFindAll() {
		// club_type is renamed clubType because that is the tag the handler matches.
		return DatabaseHelper.queryXml("layups", "layup",
				"select id, distance, club_type as clubType from layup order by id");
	}

	private static void nativeSave(int id, double distance, int clubType) {
		// This is an update, not an insert: it changes only an existing row with this id, and a
		// Layup whose id matches no row writes nothing.
		DatabaseHelper.getDB().execSQL("update layup set distance = ?, club_type = ? where id = ?",
				new Object[]{distance, clubType, id});
	}

	//</editor-fold>
}
