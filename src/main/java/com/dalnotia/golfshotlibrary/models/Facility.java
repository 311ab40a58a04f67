/*
 * Finds golf facilities by region, by recent rounds, or by nearness to a position. The region and
 * recent finders group courses in SQL through DatabaseHelper.queryXml. The nearby finders compute
 * the distance to each course in Java, keep the nearest course per facility within 80 km, and
 * write the result as XML themselves, so every path ends in the same parseXml and XmlHandler. The
 * batched search keeps its sorted list and reach in static fields: startFindNearby fills them,
 * getNextNearbyResults takes batches from them, and endFindNearby clears the list.
 */
package com.dalnotia.golfshotlibrary.models;

import android.database.Cursor;

import com.dalnotia.golfshotlibrary.R;
import com.dalnotia.golfshotlibrary.interop.Core;
import com.dalnotia.golfshotlibrary.utility.Constants;
import com.dalnotia.golfshotlibrary.utility.DatabaseHelper;
import com.dalnotia.golfshotlibrary.utility.L;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class Facility implements Comparable<Facility> {

    private String mName = "";
    private String mCountry = "";
    private String mState = "";
    private String mCity = "";
    private double mDistance;
    private String mDistanceUnit = "";
    private double mRawDistance;
    private boolean mFake = false;

    public String getName() {
        return mName;
    }
    
    public void setName(String value) {
        mName = value;
    }
    
    public boolean getFake() {
        return mFake;
    }
    
    public void setFake(boolean value) {
        mFake = value;
    }

    public String getCountry() {
        return mCountry;
    }

    public String getState() {
        return mState;
    }

    public String getCity() {
        return mCity;
    }

    public double getDistance() {
        return mDistance;
    }

    public String getDistanceUnit() {
        return mDistanceUnit;
    }

    public double getRawDistance() {
        return mRawDistance;
    }

    @Override
    public int compareTo(Facility f) {
        // Nearest first, then by name; found by region or round, rawDistance is absent from the
        // XML and stays 0, so those sort by name alone.
        int result = Double.compare(mRawDistance, f.mRawDistance);
        if (result == 0)
            result = mName.compareTo(f.mName);
        return result;
    }

    // ------ static methods ------

    public static List<Facility> findByRegionId(int regionId) {
        String xml = nativeFindByRegion(regionId);
        return parseXml(xml);
    }

    public static List<Facility> findRecent() {
        String xml = nativeFindRecent();
        return parseXml(xml);
    }

    public static List<Facility> findNearby(double latitude, double longitude) {
        Settings settings = Settings.find();
        // distance type 1 selects metric units
        boolean useMetric = (settings.getDistanceType() == 1);
        String distanceUnit = (useMetric ? Core.string(R.string.Kilometers) : Core.string(R.string.Miles));
        String xml = nativeQuickFindNearby(Constants.DB_PATH, latitude, longitude, useMetric, distanceUnit);
        return parseXml(xml);
    }

    public static boolean startFindNearby(double latitude, double longitude) {
        // Returns true whenever the list was built.
        return nativeStartFindNearby(Constants.DB_PATH, latitude, longitude);
    }

    /**
     * Must follow startFindNearby; before it or after endFindNearby it returns an empty list.
     */
    public static List<Facility> getNextNearbyResults(boolean useMetric, String distanceUnit) {
        String xml = nativeGetNextNearbyResults(useMetric, distanceUnit);
        return parseXml(xml);
    }

    public static void endFindNearby() {
        nativeEndFindNearby();
    }
    // ------ non public methods ------

    private static String xmlEncode(String value) {
        // Ampersands go first so the entities added by the later replacements are not escaped
        // again; "A&B<" becomes "A&amp;B&lt;".
        return value.replace("&", "&amp;").replace("'", "&apos;").replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;");
    }

    static double distance(double lat1, double lon1, double lat2, double lon2) {
        // Haversine great-circle distance on a sphere of radius 6371 km, returned in kilometres;
        // points one degree of latitude apart give about 111.19 km.
        double R = 6371.0;
        double dLat = (lat1 - lat2) * Math.PI / 180.0;
        double dLon = (lon1 - lon2) * Math.PI / 180.0;
        double a =
                Math.sin(dLat / 2.0) * Math.sin(dLat / 2.0) +
                        Math.cos(lat2 * Math.PI / 180.0) * Math.cos(lat1 * Math.PI / 180.0) *
                                Math.sin(dLon / 2.0) * Math.sin(dLon / 2.0);
        double c = 2.0 * Math.atan2(Math.sqrt(a), Math.sqrt(1.0 - a));
        return R * c;
    }

    private static List<Facility> parseXml(String xml) {
        List<Facility> result;
        try {
            XmlHandler handler = new XmlHandler();
            SAXParserFactory factory = SAXParserFactory.newInstance();
            SAXParser parser = factory.newSAXParser();
            XMLReader reader = parser.getXMLReader();
            reader.setContentHandler(handler);
            reader.parse(new InputSource(new StringReader(xml)));
            result = handler.getResult();
        } catch (Exception e) {
            // Any parse failure is logged and yields null rather than an empty list.
            L.i(e.getMessage());
            result = null;
        }
        return result;
    }

    // A facility is one (name, country, state, city) over the stored courses. Found by region or
    // round, its distance is -1, which hides it; found nearby, it is the distance to its nearest
    // course in the unit asked for, with rawDistance in kilometres.

    private static final String FACILITY = "select c.facility_name as name, c.country as country, c.state as state,"
            + " c.city as city, -1 as distance from ";
    /**
     * Grouping by all four columns collapses the many course rows of one facility into a single
     * row.
     */
    private static final String GROUP = " group by c.facility_name, c.country, c.state, c.city";

    /** Facilities farther than this, in kilometres, are not nearby. */
    private static final double NEARBY_KM = 80;

    /** The first nearby batch holds the facilities within this many kilometres; each next one, twice the last. */
    private static final double FIRST_BATCH_KM = 5;

    /** The nearby search: the facilities not yet given, nearest first, and the next batch's reach. */
    private static List<Facility> sNearby;
    private static double sNearbyKm;

    /**
     * A country's facilities, or a state's (a region whose parent is a country), by name.
     */
    private static String nativeFindByRegion(int regionId) {
        // A region with no parent matches courses by country code alone; a region with a parent
        // matches its parent's country code and its own state code. The left join keeps the region
        // row when it has no parent.
        return DatabaseHelper.queryXml("facilities", "facility", FACILITY
                + "region r left join region p on p.id = r.parent_id join course c"
                + " on (p.id is null and c.country = r.code) or (c.country = p.code and c.state = r.code)"
                + " where r.id = ?" + GROUP + " order by c.facility_name", Integer.toString(regionId));
    }

    /**
     * The facilities of the rounds played, the latest first.
     */
    private static String nativeFindRecent() {
        // A round counts for both its front and back course; deleted rounds are skipped, and each
        // facility is ordered by the latest start date among its rounds.
        return DatabaseHelper.queryXml("facilities", "facility", FACILITY
                + "round r join course c on c.id = r.front_course_id or c.id = r.back_course_id"
                + " where r.deleted = 0" + GROUP + " order by max(r.start_date) desc");
    }

    private static String nativeFindNearby(
            double latitude,
            double longitude
    ) {
        boolean useMetric = Settings.find().getDistanceType() == 1;
        return toXml(nearby(latitude, longitude), useMetric, Core.string(useMetric ? R.string.Kilometers : R.string.Miles));
    }

    private static String nativeQuickFindNearby(
            String v_filePath,
            double latitude,
            double longitude,
            boolean v_useMetric,
            String v_localizedUnitString
    ) {
        return toXml(nearby(latitude, longitude), v_useMetric, v_localizedUnitString);
    }

    private static boolean nativeStartFindNearby(
            String v_filePath,
            double latitude,
            double longitude
    ) {
        // The whole list is computed and sorted once here; each batch call only removes from its
        // head.
        sNearby = nearby(latitude, longitude);
        sNearbyKm = FIRST_BATCH_KM;
        return true;
    }

    /**
     * The next batch of the search: the facilities not yet given within the next reach that holds
     * any; empty once all have been given.
     */
    private static String nativeGetNextNearbyResults(
            boolean useMetric, 
            String distanceUnit) {
        List<Facility> batch = new ArrayList<Facility>();
        // Reach doubles until a batch is non-empty. With sorted distances 3, 12 and 30 km, the
        // first call takes 3 and sets the reach to 10. The second finds nothing within 10, doubles
        // to 20, takes 12 and leaves 40. The third takes 30 and leaves 80, and the fourth returns
        // empty. The loop ends because every listed facility is within NEARBY_KM, so the doubled
        // reach always reaches the next one.
        while (sNearby != null && !sNearby.isEmpty() && batch.isEmpty()) {
            while (!sNearby.isEmpty() && sNearby.get(0).mRawDistance <= sNearbyKm) {
                batch.add(sNearby.remove(0));
            }
            // The reach doubles even after a full batch, so each call looks at least twice as far
            // as the one before.
            sNearbyKm *= 2;
        }
        return toXml(batch, useMetric, distanceUnit);
    }

    private static void nativeEndFindNearby() {
        // Later batch calls return empty until a new search starts.
        sNearby = null;
    }

    /**
     * The facilities within NEARBY_KM, each at the distance of its nearest course, nearest first.
     */
    private static List<Facility> nearby(double latitude, double longitude) {
        Map<String, Facility> facilities = new LinkedHashMap<String, Facility>();
        try (Cursor cursor = DatabaseHelper.getDB().rawQuery(
                "select facility_name, country, state, city, latitude, longitude from course", null)) {
            while (cursor.moveToNext()) {
                Facility facility = new Facility();
                facility.mName = cursor.getString(0);
                facility.mCountry = cursor.getString(1);
                facility.mState = cursor.getString(2);
                facility.mCity = cursor.getString(3);
                // Raw distance is always in kilometres, whatever unit the caller shows.
                facility.mRawDistance = distance(latitude, longitude, cursor.getDouble(4), cursor.getDouble(5));
                // Fields joined by newlines form the facility key, so equal names in different
                // cities stay apart.
                String key = facility.mName + "\n" + facility.mCountry + "\n" + facility.mState + "\n" + facility.mCity;
                Facility known = facilities.get(key);
                // Courses beyond NEARBY_KM are dropped, and a later course of the same facility
                // replaces the kept one only when strictly nearer.
                if (facility.mRawDistance <= NEARBY_KM && (known == null || facility.mRawDistance < known.mRawDistance)) {
                    facilities.put(key, facility);
                }
            }
        }
        List<Facility> result = new ArrayList<Facility>(facilities.values());
        // Sorting by compareTo orders by raw distance with name to break ties, which the batching
        // relies on.
        Collections.sort(result);
        return result;
    }

    /**
     * The facilities as the parser reads them, distances in kilometres or miles to one decimal.
     */
    private static String toXml(List<Facility> facilities, boolean useMetric, String distanceUnit) {
        StringBuilder xml = new StringBuilder("<facilities>");
        for (Facility facility : facilities) {
            // Miles are kilometres divided by 1.609344, rounded to one decimal: 12.345 km is
            // 7.6708 miles, times 10 rounds to 77, giving 7.7; rawDistance is written unrounded in
            // kilometres.
            double distance = useMetric ? facility.mRawDistance : facility.mRawDistance / 1.609344;
            xml.append("<facility><name>").append(xmlEncode(facility.mName))
                    .append("</name><country>").append(xmlEncode(facility.mCountry))
                    .append("</country><state>").append(xmlEncode(facility.mState))
                    .append("</state><city>").append(xmlEncode(facility.mCity))
                    .append("</city><distance>").append(Math.round(distance * 10) / 10.0)
                    .append("</distance><distanceUnit>").append(xmlEncode(distanceUnit))
                    .append("</distanceUnit><rawDistance>").append(facility.mRawDistance)
                    .append("</rawDistance></facility>");
        }
        // An empty list still gives a root element, which parses to an empty list.
        return xml.append("</facilities>").toString();
    }

    private static class XmlHandler extends DefaultHandler
    {

        private List<Facility> mResult;
        private String mNode;
        private String mCharacters;
        private Facility mCurrent;

        public List<Facility> getResult() {
            return mResult;
        }

        @Override
        public void startElement(
                String uri,
                String name,
                String qName,
                Attributes atts)
                throws SAXException
        {
            super.startElement(uri, name, qName, atts);
            // Facilities from SQL carry distance -1 and no rawDistance or distanceUnit; facilities
            // from toXml carry all seven fields.
            if (name.equals("facilities")) {
                mResult = new ArrayList<Facility>();
            } else if (name.equals("facility")) {
                mCurrent = new Facility();
                mResult.add(mCurrent);
            } else
                mNode = name;
            mCharacters = null;
        }

        @Override
        public void endElement(
                String uri,
                String name,
                String qName)
                throws SAXException
        {
            super.endElement(uri, name, qName);
            // Distances are read with Double.parseDouble, which accepts the text
            // StringBuilder.append writes for a double.
            if (mCharacters != null) {
                if (mNode.equals("name"))
                    mCurrent.mName = mCharacters;
                else if (mNode.equals("country"))
                    mCurrent.mCountry = mCharacters;
                else if (mNode.equals("state"))
                    mCurrent.mState = mCharacters;
                else if (mNode.equals("city"))
                    mCurrent.mCity = mCharacters;
                else if (mNode.equals("distance"))
                    mCurrent.mDistance = Double.parseDouble(mCharacters);
                else if (mNode.equals("distanceUnit"))
                    mCurrent.mDistanceUnit = mCharacters;
                else if (mNode.equals("rawDistance"))
                    mCurrent.mRawDistance = Double.parseDouble(mCharacters);
            }
            mNode = "";
        }

        @Override
        public void characters(
                char[] ch,
                int start,
                int length)
                throws SAXException
        {
            // Text is collected only after the first field element starts, and chunks for one
            // element are joined.
            if (mNode != null)
                mCharacters = (mCharacters == null ? "" : mCharacters) + new String(ch, start, length);
        }
    }
}
