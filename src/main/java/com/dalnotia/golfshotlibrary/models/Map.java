package com.dalnotia.golfshotlibrary.models;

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
 * Fields are set only by the XML handler, so a tag missing from the XML leaves its field at 0 or
 * null.
 */
public class Map {
		private String mName;
		private double mLatitude;
		private double mLongitude;
		private double mBearing;
		private int mX;
		private int mY;
		private int mZoom;

		public String getName() {
			return mName;
		}
		
		public double getLatitude() {
			return mLatitude;
		}
		
		public double getLongitude() {
			return mLongitude;
		}
		
		public double getBearing() {
			return mBearing;
		}
		
		public int getX() {
			return mX;
		}
		
		public int getY() {
			return mY;
		}
		
		public int getZoom() {
			return mZoom;
		}
	
		private static class XmlHandler extends DefaultHandler {
			private String mNode;
			private String mCharacters;
			
			private Map mCurrent;
			private List<Map> mResult;
			
			public List<Map> getResult() {
				return mResult;
			}
			
			@Override
			public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
				super.startElement(uri, localName, qName, attributes);
				
				if (localName.equals("maps")) {
					// The list exists only after a maps tag; without one getResult returns null.
					mResult = new ArrayList<Map>();
				} else if (localName.equals("map")) {
					mCurrent = new Map();
					mResult.add(mCurrent);
				} else {
					mNode = localName;
				}
				
				// Cleared on every start tag so one leaf's text never leaks into the next.
				mCharacters = null;
			}
			
			@Override
			public void endElement(String uri, String localName, String qName) throws SAXException {
				super.endElement(uri, localName, qName);
				
				if (mCharacters != null) {
					if (mNode.equals("name")) {
						mCurrent.mName = mCharacters;
					} else if (mNode.equals("latitude")) {
						mCurrent.mLatitude = Double.parseDouble(mCharacters);
					} else if (mNode.equals("longitude")) {
						mCurrent.mLongitude = Double.parseDouble(mCharacters);
					} else if (mNode.equals("bearing")) {
						mCurrent.mBearing = Double.parseDouble(mCharacters);
					} else if (mNode.equals("x")) {
						mCurrent.mX = Integer.parseInt(mCharacters);
					} else if (mNode.equals("y")) {
						mCurrent.mY = Integer.parseInt(mCharacters);
					} else if (mNode.equals("zoom")) {
						mCurrent.mZoom = Integer.parseInt(mCharacters);
					}
				}
				
				// Reset to "" so the closing map tag cannot re-apply the last leaf's text, which
				// by then also holds whitespace.
				mNode = "";
			}
			
			@Override
			public void characters(char[] ch, int start, int length) throws SAXException {
				// Null before the first leaf, so earlier whitespace is dropped; one text node may
				// arrive in several calls, hence the append.
				if (mNode != null) {
					mCharacters = (mCharacters == null ? "" : mCharacters) + new String(ch, start, length);
				}
			}
		}
		
    public static List<Map> findCurrent(int holeIndex, int defaultZoomLevel, int width, int cropHeight, int viewHeight, double density) {
			String xml = nativeFind(holeIndex, defaultZoomLevel, width, cropHeight, viewHeight, density);
			return parseXml(xml);
    }
    
		private static List<Map> parseXml(String xml) {
			List<Map> result = null;
			
			try {
				XmlHandler xmlHandler = new XmlHandler();
				
				SAXParser parser = SAXParserFactory.newInstance().newSAXParser();
				XMLReader reader = parser.getXMLReader();
	
				reader.setContentHandler(xmlHandler);
				reader.parse(new InputSource(new StringReader(xml)));
				result = xmlHandler.getResult();
			} catch (Exception ex) {
				L.i(ex.getMessage());
			}
			
			return result;
		}

    private static native String nativeFind(int holeIndex, int defaultZoomLevel, int width, int cropHeight, int viewHeight, double density);
}
