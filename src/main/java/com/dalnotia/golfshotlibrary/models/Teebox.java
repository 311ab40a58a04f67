/*
 * Loads a course's teeboxes from the database as a list. A query built on SELECT is turned into
 * XML by DatabaseHelper.queryXml, and XmlHandler reads that XML back into Teebox objects.
 * findByCourseId keys the query on a course id, and findCurrent keys it on the current round's
 * front or back course. A query with no rows gives an empty list, and a parse failure is logged
 * and gives null.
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

/**
 * A course's teebox: its name, colour and yardage.
 */
public class Teebox {

	//<editor-fold desc="Members">

	private String mName;
	private String mColor;
	/**
	 * Stays 0 when the row has no yardage, because queryXml leaves null columns out of the XML.
	 */
	private int mYardage;

	//</editor-fold>

	//<editor-fold desc="Getters">

	public String getName() {
		return mName;
	}

	public String getColor() {
		return mColor;
	}

	public int getYardage() {
		return mYardage;
	}

	//</editor-fold>

	//<editor-fold desc="Overrides">

	@Override
	public String toString() {
		return mName;
	}

	//</editor-fold>

	//<editor-fold desc="Fetch">

	public static List<Teebox> findByCourseId(String courseId) {
		return parseXml(nativeFindByCourseId(courseId));
	}

	/**
	 * The teeboxes of the current round's front (0) or back (1) course.
	 */
	public static List<Teebox> findCurrent(int courseIndex) {
		return parseXml(nativeFindCurrent(courseIndex));
	}

	//</editor-fold>

	//<editor-fold desc="Parsing">

	private static List<Teebox> parseXml(String xml) {
		// Stays null when the parse throws, so callers can get null rather than an empty list.
		List<Teebox> result = null;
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

		private List<Teebox> mResult;
		private Teebox mCurrent;
		/**
		 * The leaf element now open. It is reset to "" on every close, so text that follows a
		 * closed leaf is never stored in a field.
		 */
		private String mNode;
		private String mCharacters;

		public List<Teebox> getResult() {
			return mResult;
		}

		@Override
		public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
			super.startElement(uri, localName, qName, attributes);
			if (localName.equals("teeboxes")) {
				mResult = new ArrayList<Teebox>();
			} else if (localName.equals("teebox")) {
				mCurrent = new Teebox();
				// mResult is still null if a teebox element comes before teeboxes. The exception
				// then ends the parse, and parseXml returns null.
				mResult.add(mCurrent);
			} else {
				mNode = localName;
			}
			// Drops text gathered inside a parent before a child opens, so endElement sees only
			// the leaf's own text.
			mCharacters = null;
		}

		@Override
		public void endElement(String uri, String localName, String qName) throws SAXException {
			super.endElement(uri, localName, qName);
			// Null means the element had no text. For example, an empty name column gives
			// <name></name>, and mName stays null.
			if (mCharacters != null) {
				if (mNode.equals("name")) {
					mCurrent.mName = mCharacters;
				} else if (mNode.equals("color")) {
					mCurrent.mColor = mCharacters;
				} else if (mNode.equals("yardage")) {
					// parseInt throws on surrounding whitespace or a decimal value. That ends the
					// whole parse, and the result is null.
					mCurrent.mYardage = Integer.parseInt(mCharacters);
				}
			}
			mNode = "";
		}

		@Override
		public void characters(char[] ch, int start, int length) throws SAXException {
			if (mNode != null) {
				// SAX can deliver one text node in several chunks, so the chunks are joined.
				mCharacters = (mCharacters == null ? "" : mCharacters) + new String(ch, start, length);
			}
		}
	}

	//</editor-fold>

	//<editor-fold desc="Native interop">

	private static final String SELECT = "select t.name as name, t.color as color, t.yardage as yardage from ";

	private static String nativeFindByCourseId(String courseId) {
		return DatabaseHelper.queryXml("teeboxes", "teebox",
				SELECT + "teebox t where t.course_id = ? order by t.position", courseId);
	}

	private static String nativeFindCurrent(int courseIndex) {
		// The index is passed as text. findCurrent(1) binds '1' and joins on back_course_id, and
		// any other index, such as 0, joins on front_course_id. Only rounds with is_current = 1
		// take part.
		return DatabaseHelper.queryXml("teeboxes", "teebox", SELECT + "round r join teebox t on t.course_id ="
				+ " case when ? = '1' then r.back_course_id else r.front_course_id end"
				+ " where r.is_current = 1 order by t.position", Integer.toString(courseIndex));
	}

	//</editor-fold>

}
