/*
 * Loads the handicap types from the handicap_type table, in id order, as a list of Handicap
 * values. findAll takes XML from DatabaseHelper.queryXml and hands it to parseXml. parseXml runs a
 * SAX handler that opens the list on the handicaps element, appends a new Handicap for each
 * handicap element and sets its id and name from the children. Names pass through Core.T and are
 * what toString shows.
 */
package com.dalnotia.golfshotlibrary.models;

import com.dalnotia.golfshotlibrary.interop.Core;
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

public class Handicap {

	//<editor-fold desc="Members">

	public int mId;
	public String mName;

	//</editor-fold>

	//<editor-fold desc="Getters">

	public int getId() {
		return mId;
	}

	public String getName() {
		return mName;
	}

	//</editor-fold>

	//<editor-fold desc="Helpers">

	public static int indexOfValue(List<Handicap> values, int value) {
		for (int i = 0; i < values.size(); i++) {
			if (value == values.get(i).getId()) {
				return i;
			}
		}
		return -1;
	}

	//</editor-fold>

	//<editor-fold desc="Overrides">

	@Override
	public String toString() {
		return mName;
	}

	//</editor-fold>

	//<editor-fold desc="Fetch">

	public static List<Handicap> findAll() {
		String xml = nativeFindAll();
		return parseXml(xml);
	}

	//</editor-fold>

	//<editor-fold desc="Parsing">

	private static List<Handicap> parseXml(String xml) {
		// Stays null if parsing throws part way, so callers get null, never a half-built list.
		List<Handicap> result = null;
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

		private List<Handicap> mResult;
		private Handicap mCurrent;
		private String mNode;
		private String mCharacters;

		public List<Handicap> getResult() {
			return mResult;
		}

		@Override
		public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
			super.startElement(uri, localName, qName, attributes);
			if (localName.equals("handicaps")) {
				mResult = new ArrayList<Handicap>();
			} else if (localName.equals("handicap")) {
				mCurrent = new Handicap();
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
				} else if (mNode.equals("name")) {
					mCurrent.mName = Core.T(mCharacters);
				}
			}
			// After a field closes, mNode is the empty string, so the text and the closing tag of
			// the enclosing handicap element match no field branch.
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
		// The root and row names must be the handicaps and handicap tags the handler looks for,
		// and the id and name columns must match its field tags.
		return DatabaseHelper.queryXml("handicaps", "handicap", "select id, name from handicap_type order by id");
	}

	//</editor-fold>

}
