/*
 * Loads every scoring system row from the database and turns the rows into ScoringSystem objects.
 * findAll asks DatabaseHelper.queryXml for the id and name columns, wrapped in a scoringSystems
 * root element with one scoringSystem element per row. parseXml then runs that string through a
 * SAX parser. Its XmlHandler adds each object to the list at its start tag and fills in the fields
 * as the id and name children close, so the list keeps the query's id order.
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

public class ScoringSystem {

	private int mId;
	/**
	 * Set from the name element after passing through Core.T; it stays null for a row with no name
	 * text, and toString then returns null.
	 */
	private String mName;

	/**
	 * ScoringSystem Id
	 *
	 * @return id of scoring system type
	 */
	public int getId() {
		return mId;
	}

	/**
	 * ScoringSystem Name
	 *
	 * @return name of scoring system type
	 */
	public String getName() {
		return mName;
	}

	/**
	 * Get scoring system name
	 *
	 * @return scoring system name
	 */
	@Override
	public String toString() {
		return mName;
	}

	/**
	 * Find all ScoringSystems
	 *
	 * @return All ScoringSystems
	 */
	public static List<ScoringSystem> findAll() {
		String xml = nativeFindAll();
		return parseXml(xml);
	}

	private static String nativeFindAll() {
		// The root and row names given here must match the strings that XmlHandler.startElement
		// tests for.
		return DatabaseHelper.queryXml("scoringSystems", "scoringSystem", "select id, name from scoring_system order by id");
	}

	// <editor-fold desc="Internal Parsing">

	private static List<ScoringSystem> parseXml(String xml) {
		List<ScoringSystem> result;
		try {
			XmlHandler xmlHandler = new XmlHandler();
			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			xr.setContentHandler(xmlHandler);
			xr.parse(new InputSource(new StringReader(xml)));
			result = xmlHandler.getResult();
		} catch (Exception e) {
			L.i(e.getMessage());
			// Any parse or number failure ends here, such as id text that Integer.parseInt
			// rejects, so findAll returns null rather than a partial list.
			result = null;
		}
		return result;
	}

	private static class XmlHandler extends DefaultHandler {

		private List<ScoringSystem> mResult;
		private ScoringSystem mCurrent;
		private String mNode;
		private String mCharacters;

		public List<ScoringSystem> getResult() {
			return mResult;
		}

		@Override
		public void startElement(String uri, String localName, String qName, Attributes attributes)
			throws SAXException {
			super.startElement(uri, localName, qName, attributes);

			if (localName.equals("scoringSystems")) {
				mResult = new ArrayList<ScoringSystem>();
			} else if (localName.equals("scoringSystem")) {
				mCurrent = new ScoringSystem();
				mResult.add(mCurrent);
			} else {
				mNode = localName;
			}
			// Clearing here stops text from an earlier element, or whitespace between elements,
			// from leaking into the next element's value.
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
			// Setting this to an empty string keeps mNode non-null, so the equals calls above are
			// always safe to make.
			mNode = "";
		}

		@Override
		public void characters(char[] ch, int start, int length) throws SAXException {
			if (mNode != null) {
				// SAX may split one element's text across several callbacks, so the chunks are
				// appended until endElement reads the full value.
				mCharacters = ((mCharacters == null) ? "" : mCharacters) + new String(ch, start, length);
			}
		}
	}

	// </editor-fold desc="Internal Parsing">

}
