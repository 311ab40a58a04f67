/*
 * Builds the overlay data for the current hole's aerial view. nativeFindCurrent reads the current
 * hole and the tee of the player at position 0 from the database. It projects the user's fix, the
 * layups, the target and the green into the hole's Map.Frame pixels and writes them, with the
 * distances, as an XML string. findCurrent hands that string to parseXml, whose SAX handler
 * rebuilds a MapInfo and its list of MapPoint. The handler tracks the container element it is
 * inside, so leaf values such as x and y land on the current point rather than on the MapInfo.
 */
package com.dalnotia.golfshotlibrary.models;

import android.database.Cursor;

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

public class MapInfo {
		/**
		 * In the unit named by mDistanceToGreenUnit; 0 while the user's fix is off the hole's
		 * tiles.
		 */
		private double mDistanceToGreen;
		private String mDistanceToGreenUnit;
		private double mDistanceUserToTarget;
		private double mDistanceGreenToTarget;
		
		/**
		 * Null until a mapPoints element is parsed; points keep the written order: layups, then
		 * user, target and green.
		 */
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
		
	
		/**
		 * Reads exactly the shape nativeFindCurrent writes: mapInfo holds four distance leaves and
		 * a mapPoints list of mapPoint elements, each with x, y and type.
		 */
		private static class XmlHandler extends DefaultHandler {
			private String mNode;
			private String mCharacters;
			/**
			 * The last container opened: mapInfo, mapPoints or mapPoint. End tags never reset it,
			 * so the distance leaves must come before mapPoints, as nativeFindCurrent writes them.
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
				
				// Containers set the level; any other element becomes the leaf whose text is
				// gathered. mCharacters is cleared so text from an earlier element cannot leak in.
				if (localName.equals("mapInfo")) {
					mResult = new MapInfo();
					mCurrentLevel = localName;
				} else if (localName.equals("mapPoints")) {
					mResult.mMapPoints = new ArrayList<MapPoint>();
					mCurrentLevel = localName;
				} else if (localName.equals("mapPoint")) {
					mCurrentMapPoint = new MapPoint();
					// Needs mapPoints to have opened first, since the list is created there.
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
				
				// Only leaves that received text are stored; an empty leaf keeps the field's
				// default.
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
				
				// Reset to empty rather than null: text between elements is still gathered, but it
				// matches no field name at the next end tag.
				mNode = "";
			}
			
			@Override
			public void characters(char[] ch, int start, int length) throws SAXException {
				if (mNode != null) {
					// SAX may split one text node over several calls, so the pieces are joined.
					mCharacters = (mCharacters == null ? "" : mCharacters) + new String(ch, start, length);
				}
			}
		}
		
    /**
     * Null if parsing fails. Without aerial data the XML is a bare mapInfo element, which gives a
     * MapInfo with zero distances and a null unit and point list.
     */
    public static MapInfo findCurrent(int defaultZoomLevel, int width, int height, double density, double latitude, double longitude, int x, int y) {
			String xml = nativeFindCurrent(defaultZoomLevel, width, height, density, latitude, longitude, x, y);
			return parseXml(xml);
    }
    
		/**
		 * Any parser or number error is logged through L.i and becomes a null result.
		 */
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
				L.i(ex.getMessage());
			}
			
			return result;
		}
		
		/**
		 * The current hole's points and distances in its Map.Frame (tiles width by height pixels at
		 * defaultZoomLevel): the layups (0), the user (1) where the fix lies on the hole's tiles,
		 * else at the user's tee, the target (2) at x and y, or half way from the user to the green
		 * when both are -1, and the green's centre (3). Distances are in the user's unit; the
		 * distance to the green is 0 while the user is off the tiles. Empty without aerial data.
		 */
		private static String nativeFindCurrent(int defaultZoomLevel, int width, int height, double density, double latitude, double longitude, int x, int y) {
			StringBuilder xml = new StringBuilder("<mapInfo>");
			// Rows are the hole's tees that have coordinates. The tee matching player 0's front or
			// back teebox (chosen by course_index) sorts first, so moveToFirst lands on it when it
			// has coordinates.
			try (Cursor hole = DatabaseHelper.getDB().rawQuery("select h.course_id, h.hole_number, t.latitude, t.longitude"
					+ " from current_hole h join round_player p on p.round_id = h.round_id and p.position = 0"
					+ " join hole_tee t on t.course_id = h.course_id and t.hole_number = h.hole_number and t.latitude is not null"
					+ " order by t.teebox = case h.course_index when 0 then p.front_teebox else p.back_teebox end desc", null)) {
				// No tee row or no aerial data leaves frame null, and the output stays empty.
				Map.Frame frame = hole.moveToFirst() ? Map.Frame.find(hole.getString(0), hole.getInt(1), defaultZoomLevel, width, height, density) : null;
				if (frame != null) {
					// Distance type 1 means metres; any other value gives yards.
					boolean metric = Settings.find().getDistanceType() == 1;
					// Turns pixels into the output unit. At 0.5 m per pixel, 100 pixels is 50
					// metres, or 50 / 0.9144, about 54.7 yards.
					double unit = frame.mMetersPerPixel / (metric ? 1 : 0.9144);
					double[] user = frame.point(latitude, longitude);
					// The tiles span x 0 to width and y 0 to the frame's full height. With width
					// 480 and three 320-pixel tiles, (500, 100) is off the tiles.
					boolean onTiles = user[0] >= 0 && user[0] < width && user[1] >= 0 && user[1] < frame.mHeight;
					if (!onTiles) {
						// Off the tiles, the user is drawn at the chosen tee, columns 2 and 3 of
						// the first hole row.
						user = frame.point(hole.getDouble(2), hole.getDouble(3));
					}
					StringBuilder points = new StringBuilder();
					double[] green = null;
					// A type 1 row sets the green, and the last one in position order wins. Type 4
					// rows are written at once as layups, so they come before the user in the
					// output.
					try (Cursor targets = DatabaseHelper.getDB().rawQuery("select type, latitude, longitude from target"
							+ " where course_id = ? and hole_number = ? and type in (1, 4) order by position", new String[] { hole.getString(0), hole.getString(1) })) {
						while (targets.moveToNext()) {
							double[] point = frame.point(targets.getDouble(1), targets.getDouble(2));
							if (targets.getInt(0) == 1) {
								green = point;
							} else {
								appendPoint(points, point, 0);
							}
						}
					}
					// (-1, -1) means no target was picked, so the midpoint is used: user (240,
					// 900) and green (240, 100) give (240, 500).
					double[] target = x == -1 && y == -1 ? new double[] { (user[0] + green[0]) / 2, (user[1] + green[1]) / 2 } : new double[] { x, y };
					appendPoint(points, user, 1);
					appendPoint(points, target, 2);
					appendPoint(points, green, 3);
					// Each distance is a pixel length times unit. Only the green distance is
					// forced to 0 off the tiles; the target distances still measure from the
					// substituted tee.
					xml.append("<distanceToGreen>").append(onTiles ? distance(user, green) * unit : 0)
							.append("</distanceToGreen><distanceToGreenUnit>").append(metric ? "meters" : "yards")
							.append("</distanceToGreenUnit><distanceUserToTarget>").append(distance(user, target) * unit)
							.append("</distanceUserToTarget><distanceGreenToTarget>").append(distance(target, green) * unit)
							.append("</distanceGreenToTarget><mapPoints>").append(points).append("</mapPoints>");
				}
			}
			return xml.append("</mapInfo>").toString();
		}

		/**
		 * Rounds each coordinate to the nearest pixel because MapPoint holds ints; 240.5 becomes
		 * 241.
		 */
		private static void appendPoint(StringBuilder xml, double[] point, int type) {
			xml.append("<mapPoint><x>").append(Math.round(point[0])).append("</x><y>").append(Math.round(point[1]))
					.append("</y><type>").append(type).append("</type></mapPoint>");
		}

		/** Pixels between two points. */
		private static double distance(double[] from, double[] to) {
			// Straight-line length: from (0, 0) to (30, 40) is 50.
			return Math.hypot(to[0] - from[0], to[1] - from[1]);
		}
}
