package com.dalnotia.golfshotlibrary.models;

import android.database.Cursor;

import com.dalnotia.golfshotlibrary.utility.Constants;
import com.dalnotia.golfshotlibrary.utility.DatabaseHelper;
import com.dalnotia.golfshotlibrary.utility.L;

import java.io.File;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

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

		/**
		 * The tiles of the current round's hole at holeIndex (counted from 0 over the front
		 * course's holes, then the back's) in its Frame: width by cropHeight pixels each at
		 * defaultZoomLevel, in one column (x 0) from the green's end (y 0) down past the tee, and
		 * at least enough to fill viewHeight. A tile's name is its centre, bearing, zoom and size,
		 * so equal tiles share it. None for a hole without aerial data. The tiles are kept under
		 * Constants.ROUNDMEMORY_PATH, made here.
		 */
		private static String nativeFind(int holeIndex, int defaultZoomLevel, int width, int cropHeight, int viewHeight, double density) {
			new File(Constants.ROUNDMEMORY_PATH).mkdirs();
			StringBuilder xml = new StringBuilder("<maps>");
			try (Cursor round = DatabaseHelper.getDB().rawQuery("select r.front_course_id, r.back_course_id, f.hole_count"
					+ " from round r join course f on f.id = r.front_course_id where r.is_current = 1", null)) {
				Frame frame = null;
				if (round.moveToFirst()) {
					int front = round.getInt(2);
					frame = holeIndex < front ? Frame.find(round.getString(0), holeIndex + 1, defaultZoomLevel, width, cropHeight, density)
							: Frame.find(round.getString(1), holeIndex - front + 1, defaultZoomLevel, width, cropHeight, density);
				}
				int tiles = frame == null ? 0 : Math.max(frame.mTiles, (viewHeight + cropHeight - 1) / cropHeight);
				for (int i = 0; i < tiles; i++) {
					Position centre = frame.position(width / 2.0, (i + 0.5) * cropHeight);
					xml.append("<map><name>").append(String.format(Locale.US, "%.6f,%.6f,%.1f,%d,%dx%d", centre.getLatitude(),
							centre.getLongitude(), frame.mBearingDegrees, defaultZoomLevel, width, cropHeight))
							.append("</name><latitude>").append(centre.getLatitude())
							.append("</latitude><longitude>").append(centre.getLongitude())
							.append("</longitude><bearing>").append(frame.mBearingDegrees)
							.append("</bearing><x>0</x><y>").append(i * cropHeight)
							.append("</y><zoom>").append(defaultZoomLevel).append("</zoom></map>");
				}
			}
			return xml.append("</maps>").toString();
		}

		/**
		 * The pixel space of a hole's aerial map, which its tiles (Map) and its points (MapInfo)
		 * share: turned so that the hole's bearing runs up, at Position's metres per pixel for the
		 * zoom divided by the density (a tile covers the same ground on any screen), its middle
		 * column on the line (anchor) of the course document's first tile centre and bearing. Its tiles reach a quarter tile
		 * past the hole's tees and targets at either end, with the hole in their middle.
		 */
		static class Frame {
			/** Metres, as Position's Earth radius. */
			private static final double EARTH_RADIUS = 6371000;
			private Position mAnchor;
			private double mBearing;
			double mBearingDegrees;
			double mMetersPerPixel;
			private int mWidth;
			/** Metres along the hole from the anchor to y 0. */
			private double mTop;
			int mTiles;
			int mHeight;

			/**
			 * The frame of a hole with tiles of width by height pixels; null when the hole has no
			 * aerial data.
			 */
			static Frame find(String courseId, int holeNumber, int zoom, int width, int height, double density) {
				Frame frame = new Frame();
				try (Cursor map = DatabaseHelper.getDB().rawQuery("select h.bearing, t.latitude, t.longitude from hole h join hole_tile t"
						+ " on t.course_id = h.course_id and t.hole_number = h.number where h.course_id = ? and h.number = ?"
						+ " and h.bearing is not null order by t.position limit 1", new String[] { courseId, Integer.toString(holeNumber) })) {
					if (!map.moveToFirst()) {
						return null;
					}
					frame.mBearingDegrees = map.getDouble(0);
					frame.mBearing = Math.toRadians(frame.mBearingDegrees);
					frame.mAnchor = new Position(map.getDouble(1), map.getDouble(2));
				}
				frame.mMetersPerPixel = frame.mAnchor.metersPerPixelForZoom(zoom) / density;
				frame.mWidth = width;
				// The anchor, the tees and the targets.
				double top = 0;
				double bottom = 0;
				try (Cursor points = DatabaseHelper.getDB().rawQuery("select latitude, longitude from hole_tee where course_id = ?"
						+ " and hole_number = ? and latitude is not null union all select latitude, longitude from target"
						+ " where course_id = ? and hole_number = ?", new String[] { courseId, Integer.toString(holeNumber), courseId, Integer.toString(holeNumber) })) {
					while (points.moveToNext()) {
						double along = frame.meters(points.getDouble(0), points.getDouble(1))[0];
						top = Math.max(top, along);
						bottom = Math.min(bottom, along);
					}
				}
				double margin = height / 4.0 * frame.mMetersPerPixel;
				double tile = height * frame.mMetersPerPixel;
				frame.mTiles = Math.max(1, (int) Math.ceil((top - bottom + 2 * margin) / tile));
				frame.mTop = top + margin + (frame.mTiles * tile - (top - bottom + 2 * margin)) / 2;
				frame.mHeight = frame.mTiles * height;
				return frame;
			}

			/** Metres from the anchor along the hole (towards the green) and across it (to the right). */
			private double[] meters(double latitude, double longitude) {
				double north = Math.toRadians(latitude - mAnchor.getLatitude()) * EARTH_RADIUS;
				double east = Math.toRadians(longitude - mAnchor.getLongitude()) * EARTH_RADIUS
						* Math.cos(Math.toRadians((latitude + mAnchor.getLatitude()) / 2));
				return new double[] { north * Math.cos(mBearing) + east * Math.sin(mBearing),
						east * Math.cos(mBearing) - north * Math.sin(mBearing) };
			}

			/** The pixel (x, y) of a place. */
			double[] point(double latitude, double longitude) {
				double[] meters = meters(latitude, longitude);
				return new double[] { mWidth / 2.0 + meters[1] / mMetersPerPixel, (mTop - meters[0]) / mMetersPerPixel };
			}

			/** The place at a pixel. */
			Position position(double x, double y) {
				return mAnchor.calculatePositionInMeters(mBearing, mTop - y * mMetersPerPixel)
						.calculatePositionInMeters(mBearing + Math.PI / 2, (x - mWidth / 2.0) * mMetersPerPixel);
			}
		}
}
