package com.dalnotia.golfshotlibrary.models;

import com.dalnotia.golfshotlibrary.utility.L;

import java.io.StringReader;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Stats read from one holeScoreStats element. Missing values read 0.0.
 */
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
				// A repeated root element discards values parsed before it.
				mResult = new HoleScoreStats();
			} else {
				mNode = localName;
			}
			// Drops text that precedes this element.
			mCharacters = null;
		}

		@Override
		public void endElement(String uri, String localName, String qName) throws SAXException {
			super.endElement(uri, localName, qName);
			if (mCharacters != null) {
				if (mNode.equals("fairwaysHitPercentage")) {
					// Double.parseDouble trims whitespace, so " 4.5 " parses as 4.5. It also
					// accepts "NaN" and "Infinity".
					mResult.mFairwaysHitPercentage = Double.parseDouble(mCharacters);
				} else if (mNode.equals("greensInRegulationPercentage")) {
					// Stored exactly as given, with no scaling applied.
					mResult.mGreensInRegulationPercentage = Double.parseDouble(mCharacters);
				} else if (mNode.equals("scoreAverage")) {
					mResult.mScoreAverage = Double.parseDouble(mCharacters);
				} else if (mNode.equals("puttsAverage")) {
					mResult.mPuttsAverage = Double.parseDouble(mCharacters);
				}
			}
			// Trailing whitespace after a value then matches no field.
			mNode = "";
		}

		@Override
		public void characters(char[] ch, int start, int length) throws SAXException {
			if (mNode != null) {
				// Text arriving in several chunks is concatenated.
				mCharacters = (mCharacters == null ? "" : mCharacters) + new String(ch, start, length);
			}
		}
	}

	//</editor-fold>

	//<editor-fold desc="Native interop">

	private static native String nativeFind();

	//</editor-fold>

}
