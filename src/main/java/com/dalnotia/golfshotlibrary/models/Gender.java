/*
 * Loads the gender choices from the gender table, in id order, as a list of Gender values. findAll
 * runs the query through DatabaseHelper.queryXml, which returns XML. parseXml then reads that XML
 * with a SAX handler: the handler starts the list at the genders element, adds one Gender per
 * gender element and fills its id and name from the child elements. The name is passed through
 * Core.T, and toString returns it, so a list of Gender shows names.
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

public class Gender {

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

	public static int indexOfValue(List<Gender> values, int value) {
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

	public static List<Gender> findAll() {
		String xml = nativeFindAll();
		return parseXml(xml);
	}

	//</editor-fold>

	//<editor-fold desc="Parsing">

	private static List<Gender> parseXml(String xml) {
		// result is set only after the whole parse succeeds, so any exception (malformed XML, a
		// non-numeric id) is logged and findAll returns null rather than a partial list.
		List<Gender> result = null;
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

		private List<Gender> mResult;
		private Gender mCurrent;
		private String mNode;
		private String mCharacters;

		public List<Gender> getResult() {
			return mResult;
		}

		@Override
		public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
			super.startElement(uri, localName, qName, attributes);
			if (localName.equals("genders")) {
				mResult = new ArrayList<Gender>();
			} else if (localName.equals("gender")) {
				mCurrent = new Gender();
				mResult.add(mCurrent);
			} else {
				mNode = localName;
			}
			// Clearing here makes mCharacters hold only text read since the latest start tag. An
			// empty element never sets it, so endElement skips it and the field keeps its default.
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
		return DatabaseHelper.queryXml("genders", "gender", "select id, name from gender order by id");
	}

	//</editor-fold>

}
