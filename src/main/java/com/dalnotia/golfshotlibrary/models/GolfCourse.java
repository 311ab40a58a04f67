package com.dalnotia.golfshotlibrary.models;

import com.dalnotia.golfshotlibrary.utility.Compression;
import com.dalnotia.golfshotlibrary.utility.DateUtility;
import com.dalnotia.golfshotlibrary.utility.L;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class GolfCourse {

	//<editor-fold desc="Private members">

	boolean mHeaderOnly;
	private double mLat;
	private double mLon;
	private String mCourseID;
	private String mCourseName;
	private String mFacilityName;
	private String mCity;
	private String mState;
	private String mCountry;
	private int mHoleCount;
	private double mModified;

	//</editor-fold>

	//<editor-fold desc="Getters">

	public boolean isHeaderOnly() {
		return mHeaderOnly;
	}

	/**
	 * This is the same as passing false for headerOnly.
	 */
	public GolfCourse(byte[] golfCourseBytes) {
		this(golfCourseBytes, false);
	}

	public GolfCourse(byte[] golfCourseBytes, boolean headerOnly) {
		// Set before nativeFill, which receives this object.
		mHeaderOnly = headerOnly;
		// The boolean result is not read. Fields keep their Java defaults (null, 0, 0.0) unless
		// fillHeader assigns them.
		nativeFill(this, golfCourseBytes, headerOnly);
	}

	//</editor-fold>

	//<editor-fold desc="Native interop">

	/**
	 * Fills the header from the gzipped course document. The object holds only the header, so
	 * headerOnly changes nothing. Data that is not a course document, or lacks a header field,
	 * fills nothing and gives false.
	 */
	private static boolean nativeFill(GolfCourse golfCourse, byte[] golfCourseBytes, boolean headerOnly) {
		try {
			Element course = readDocument(golfCourseBytes);
			golfCourse.fillHeader(text(course, "id"), text(course, "courseName"), text(course, "facilityName"),
					text(course, "city"), text(course, "state"), text(course, "country"),
					Integer.parseInt(text(course, "holeCount")),
					DateUtility.soapDate(text(course, "modified")).getTime() / 1000.0,
					Double.parseDouble(text(course, "latitude")), Double.parseDouble(text(course, "longitude")));
			return true;
		} catch (Exception ex) {
			L.i("Not a course document: " + ex);
			return false;
		}
	}

	/**
	 * Reads a course document: plain XML, gzipped (the sync receives it base64 encoded in
	 * FindCourseData's Data). Returns its root; throws when the data is not one.
	 * <pre>
	 * &lt;course&gt;
	 *   &lt;id&gt;GUID, upper case&lt;/id&gt; &lt;facilityName/&gt; &lt;courseName/&gt; &lt;city/&gt;
	 *   &lt;state&gt;WA&lt;/state&gt; &lt;country&gt;US&lt;/country&gt; (region codes)
	 *   &lt;holeCount&gt;18&lt;/holeCount&gt; &lt;modified&gt;xsd:dateTime, UTC&lt;/modified&gt;
	 *   &lt;latitude/&gt; &lt;longitude/&gt; (the facility, degrees)
	 *   &lt;teeboxes&gt;
	 *     &lt;teebox name="Blue" color="Blue" yardage="6793"/&gt; (colour: a TeeboxViewHolder name)
	 *   &lt;/teeboxes&gt;
	 *   &lt;holes&gt;
	 *     &lt;hole number="1" par="4" handicap="7"&gt; (handicap: the stroke index)
	 *       &lt;tee teebox="Blue" yardage="395" latitude=".." longitude=".."/&gt; one per teebox,
	 *           coordinates only where the hole is mapped
	 *       &lt;target type="1" name="Center" latitude=".." longitude=".."/&gt; Target's types:
	 *           1 centre of the green, 2 front edge, 3 back edge, 0 hazard, 4 layup; the name is
	 *           shown through Core.T (FrontEdge, BackEdge). A hole without targets has no GPS.
	 *       &lt;map source="Google" bearing="93.0"&gt; the aerial map, if any: source as
	 *           Round.getAerialSource gives it (Google: the map view; Bing), bearing in degrees
	 *           from north, tee to green
	 *         &lt;tile latitude=".." longitude=".."/&gt; tile centres, from the tee on
	 *       &lt;/map&gt;
	 *     &lt;/hole&gt;
	 *   &lt;/holes&gt;
	 * &lt;/course&gt;
	 * </pre>
	 */
	public static Element readDocument(byte[] golfCourseBytes) throws Exception {
		Element course = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(Compression.inflate(golfCourseBytes))).getDocumentElement();
		if (!course.getTagName().equals("course")) {
			throw new IllegalArgumentException("Not a course: " + course.getTagName());
		}
		return course;
	}

	/**
	 * The text of the first child element of that name; throws when there is none.
	 */
	private static String text(Element parent, String name) {
		for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node instanceof Element && ((Element) node).getTagName().equals(name)) {
				return node.getTextContent().trim();
			}
		}
		throw new IllegalArgumentException("Missing " + name);
	}

	//</editor-fold>

	public String fillHeader(String course_ID, String course_name, String facility_name, String city, String state, String country, int numHoles, double lastModDate,
							 double latitude, double longitude) {
		mCourseID = course_ID;
		mCourseName = course_name;
		mFacilityName = facility_name;
		mCity = city;
		mState = state;
		mCountry = country;
		mHoleCount = numHoles;
		mModified = lastModDate;
		mLat = latitude;
		mLon = longitude;
		// Always returns an empty string.
		return "";
	}

	public String getFacilityName() {
		return mFacilityName;
	}

	public String getCourseName() {
		return mCourseName;
	}

	public String getCity() {
		return mCity;
	}

	public String getState() {
		return mState;
	}

	public String getCountry() {
		return mCountry;
	}

	public int getHoleCount() {
		return mHoleCount;
	}

	public double getModified() {
		return mModified;
	}

	public String getCourseId() {
		return mCourseID;
	}

	public double getLat() {
		return mLat;
	}

	public double getLon() {
		return mLon;
	}
}
