package com.dalnotia.golfshotlibrary.models;

import com.dalnotia.golfshotlibrary.R;
import com.dalnotia.golfshotlibrary.interop.Core;
import com.dalnotia.golfshotlibrary.utility.Constants;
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
 * A facility read from native XML. Its natural order is nearest first by raw distance.
 */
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
        // Equal raw distances are ordered by name, so two facilities compare as 0 only when both
        // distance and name match.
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
        // Any distance type other than 1 gets the miles label.
        String distanceUnit = (useMetric ? Core.string(R.string.Kilometers) : Core.string(R.string.Miles));
        // The unit flag and the localized unit label go to native code together, and the reply is
        // parsed like the other queries.
        String xml = nativeQuickFindNearby(Constants.DB_PATH, latitude, longitude, useMetric, distanceUnit);
        return parseXml(xml);
    }

    /**
     * Starts a native nearby search over the same database path and returns the native success
     * flag.
     */
    public static boolean startFindNearby(double latitude, double longitude) {
        return nativeStartFindNearby(Constants.DB_PATH, latitude, longitude);
    }

    /**
     * Unlike findNearby, the caller supplies the unit flag and label here, so they are not read
     * from Settings.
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
        return value.replace("&", "&amp;").replace("'", "&apos;").replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static double distance(double lat1, double lon1, double lat2, double lon2) {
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

    /**
     * Any parse failure, including a non-numeric distance, is logged and returns null rather than
     * a partial list.
     */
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
            L.i(e.getMessage());
            result = null;
        }
        return result;
    }

    private static native String nativeFindByRegion(int regionId);

    private static native String nativeFindRecent();

    private static native String nativeFindNearby(
            double latitude,
            double longitude
    );

    private static native String nativeQuickFindNearby(
            String v_filePath,
            double latitude,
            double longitude,
            boolean v_useMetric,
            String v_localizedUnitString
    );

    private static native boolean nativeStartFindNearby(
            String v_filePath,
            double latitude,
            double longitude
    );

    private static native String nativeGetNextNearbyResults(
            boolean useMetric, 
            String distanceUnit);

    private static native void nativeEndFindNearby();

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
            // A "facility" element before "facilities" makes add throw, so parseXml returns null.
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
            // Empty elements produce no text, so the strings keep "" and both distances stay 0.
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
            // Reset so whitespace after a field is not matched against it.
            mNode = "";
        }

        @Override
        public void characters(
                char[] ch,
                int start,
                int length)
                throws SAXException
        {
            // SAX may deliver one text node in pieces, so they are appended until the next start
            // tag clears the buffer.
            if (mNode != null)
                mCharacters = (mCharacters == null ? "" : mCharacters) + new String(ch, start, length);
        }
    }
}
