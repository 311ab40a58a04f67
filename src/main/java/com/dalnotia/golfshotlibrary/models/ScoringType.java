/*
 * Loads every scoring type row from the database and turns the rows into ScoringType objects, and
 * finds a type's position in such a list by its id. findAll asks DatabaseHelper.queryXml for the
 * id and name columns, wrapped in a scoringTypes root element with one scoringType element per
 * row. parseXml feeds that string to a SAX parser whose XmlHandler adds each object at its start
 * tag and fills its fields from the id and name children. The result follows the query's id order,
 * and indexOfValue searches that kind of list.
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

public class ScoringType {

	private int mId;
	private String mName;

	/**
	 * ScoringType Id
	 *
	 * @return id of scoring type
	 */
	public int getId() {
		return mId;
	}

	/**
	 * ScoringType Name
	 *
	 * @return name of scoring type
	 */
	public String getName() {
		return mName;
	}

	/**
	 * Get scoring type name
	 *
	 * @return scoring type name
	 */
	@Override
	public String toString() {
		return mName;
	}

	/**
	 * Get index of an item based on its value
	 *
	 * @param list
	 * @param value int to find
	 * @return index of scoring type or -1
	 */
	public static int indexOfValue(List<ScoringType> list, int value) {
		// This is a linear scan that returns the first match. With ids [1, 3, 5], a value of 3
		// returns 1 and a value of 4 returns -1. If an id appears twice, only its earlier position
		// can be found.
		for (int i = 0, size = list.size(); i < size; i++) {
			if (value == list.get(i).getId()) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Find all ScoringTypes
	 *
	 * @return All ScoringTypes
	 */
	public static List<ScoringType> findAll() {
		String xml = nativeFindAll();
		return parseXml(xml);
	}

	private static String nativeFindAll() {
		// The root and row names given here must match the strings that XmlHandler.startElement
		// tests for.
		return DatabaseHelper.queryXml("scoringTypes", "scoringType", "select id, name from scoring_type order by id");
	}

	// <editor-fold desc="Internal Parsing">

	private static List<ScoringType> parseXml(String xml) {
		List<ScoringType> result;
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
			// A parse or number failure, such as id text that Integer.parseInt rejects, makes
			// findAll return null rather than an empty or partial list.
			result = null;
		}
		return result;
	}

	private static class XmlHandler extends DefaultHandler {

		private List<ScoringType> mResult;
		private ScoringType mCurrent;
		private String mNode;
		private String mCharacters;

		public List<ScoringType> getResult() {
			return mResult;
		}

		@Override
		public void startElement(String uri, String localName, String qName, Attributes attributes)
			throws SAXException {
			super.startElement(uri, localName, qName, attributes);

			if (localName.equals("scoringTypes")) {
				mResult = new ArrayList<ScoringType>();
			} else if (localName.equals("scoringType")) {
				mCurrent = new ScoringType();
				// The object joins the list before its fields are read, so a row with no id text
				// keeps id 0 and a row with no name text keeps a null name.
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
					// The text is parsed as it stands, so surrounding whitespace makes the whole
					// parse fail.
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
				// SAX may split one element's text across several callbacks, so the chunks are
				// appended until endElement reads the full value.
				mCharacters = ((mCharacters == null) ? "" : mCharacters) + new String(ch, start, length);
			}
		}
	}

	// </editor-fold desc="Internal Parsing">

}
