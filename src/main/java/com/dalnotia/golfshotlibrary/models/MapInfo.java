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
 * Distances plus the points to draw, decoded from the XML produced by nativeFindCurrent.
 * mMapPoints stays null unless the XML has a mapPoints element.
 */
public class MapInfo {
		private double mDistanceToGreen;
		private String mDistanceToGreenUnit;
		private double mDistanceUserToTarget;
		private double mDistanceGreenToTarget;
		
		private List<MapPoint> mMapPoints;
		
		public double getDistanceToGreen() {
			return mDistanceToGreen;
		}

		public String getDistanceToGreenUnit() {
			return mDistanceToGreenUnit;
		}
		
		public double getDistanceUserToTarget() {
			return mDistanceUserToTarget;
		}
		
		public double getDistanceGreenToTarget() {
			return mDistanceGreenToTarget;
		}
		
		public List<MapPoint> getMapPoints() {
			return mMapPoints;
		}
		
	
		private static class XmlHandler extends DefaultHandler {
			private String mNode;
			private String mCharacters;
			/**
			 * Last container tag seen; decides whether a leaf belongs to the MapInfo or the
			 * current MapPoint. It is never reset on end tags, so mapInfo leaves must come before
			 * mapPoints.
			 */
			private String mCurrentLevel;
			
			private MapInfo mResult;
			private MapPoint mCurrentMapPoint;
			
			public MapInfo getResult() {
				return mResult;
			}
			
			@Override
			public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
				super.startElement(uri, localName, qName, attributes);
				
				if (localName.equals("mapInfo")) {
					mResult = new MapInfo();
					mCurrentLevel = localName;
				} else if (localName.equals("mapPoints")) {
					mResult.mMapPoints = new ArrayList<MapPoint>();
					// Leaves directly under mapPoints match neither branch below and are ignored.
					mCurrentLevel = localName;
				} else if (localName.equals("mapPoint")) {
					mCurrentMapPoint = new MapPoint();
					// A mapPoint before mapPoints or before mapInfo throws here, and parseXml then
					// returns null.
					mResult.mMapPoints.add(mCurrentMapPoint);
					mCurrentLevel = localName;
				} else {
					mNode = localName;
				}
				
				mCharacters = null;
			}
			
			@Override
			public void endElement(String uri, String localName, String qName) throws SAXException {
				super.endElement(uri, localName, qName);
				
				if (mCharacters != null) {
					if (mCurrentLevel.equals("mapInfo")) {
						if (mNode.equals("distanceToGreen")) {
							mResult.mDistanceToGreen = Double.parseDouble(mCharacters);
						} else if (mNode.equals("distanceToGreenUnit")) {
							mResult.mDistanceToGreenUnit = mCharacters;
						} else if (mNode.equals("distanceUserToTarget")) {
							mResult.mDistanceUserToTarget = Double.parseDouble(mCharacters);
						} else if (mNode.equals("distanceGreenToTarget")) {
							mResult.mDistanceGreenToTarget = Double.parseDouble(mCharacters);
						}
					} else if (mCurrentLevel.equals("mapPoint")) {
						if (mNode.equals("x")) {
							mCurrentMapPoint.setX(Integer.parseInt(mCharacters));
						} else if (mNode.equals("y")) {
							mCurrentMapPoint.setY(Integer.parseInt(mCharacters));
						} else if (mNode.equals("type")) {
							mCurrentMapPoint.setType(Integer.parseInt(mCharacters));
						}
					}
				}
				
				// Reset to "" so the closing container tag finds no leaf name and reuses no text.
				mNode = "";
			}
			
			@Override
			public void characters(char[] ch, int start, int length) throws SAXException {
				if (mNode != null) {
					mCharacters = (mCharacters == null ? "" : mCharacters) + new String(ch, start, length);
				}
			}
		}
		
    public static MapInfo findCurrent(int defaultZoomLevel, int width, int height, double density, double latitude, double longitude, int x, int y) {
			String xml = nativeFindCurrent(defaultZoomLevel, width, height, density, latitude, longitude, x, y);
			return parseXml(xml);
    }
    
		private static MapInfo parseXml(String xml) {
			MapInfo result = null;
			
			try {
				XmlHandler xmlHandler = new XmlHandler();
				
				SAXParser parser = SAXParserFactory.newInstance().newSAXParser();
				XMLReader reader = parser.getXMLReader();
	
				reader.setContentHandler(xmlHandler);
				reader.parse(new InputSource(new StringReader(xml)));
				result = xmlHandler.getResult();
			} catch (Exception ex) {
				// Any parse or number error is passed to L.i; the caller gets null, not a partial
				// result.
				L.i(ex.getMessage());
			}
			
			return result;
		}
		
		private static native String nativeFindCurrent(int defaultZoomLevel, int width, int height, double density, double latitude, double longitude, int x, int y);
}
