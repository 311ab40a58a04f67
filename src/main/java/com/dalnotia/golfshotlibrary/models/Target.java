/*
 * Lists the current hole's targets with their distances from a given position. nativeFindCurrent
 * reads the hole's targets, measures each one with Round.measureDistance, and decides whether its
 * distance is shown. It writes the targets as XML, which parseXml turns into Target objects in the
 * same order. compareTo then sorts by sortDistance, largest first, and by name when those are
 * equal. The unit name comes from the settings' distance type.
 */
package com.dalnotia.golfshotlibrary.models;

import android.database.Cursor;

import com.dalnotia.golfshotlibrary.interop.Core;
import com.dalnotia.golfshotlibrary.utility.DatabaseHelper;
import com.dalnotia.golfshotlibrary.utility.L;
import com.dalnotia.golfshotlibrary.utility.XmlUtility;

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
 * <p>Target
 * <p>A target.
 */
public class Target
        implements Comparable<Target>
{
    // ** MEMBER VARIABLES **
    private String mName;
    /**
     * In the unit named by mUnit.
     */
    private double mDistance;
    private String mUnit;
    private int mType;
    private boolean mShowDistance;
    /**
     * Used only by compareTo: the distance when shown, its negative when hidden.
     */
    private double mSortDistance;

    // ** ACCESSORS **
    public String getName() { return mName; }
    public double getDistance() { return mDistance; }
    public String getUnit() { return mUnit; }
    public int getType() { return mType; }
    public boolean getShowDistance() { return mShowDistance; }
    public void setShowDistance(boolean value) { mShowDistance = value; }

    // ** INTERFACE **
    @Override
    public int compareTo(Target another)
    {
        // Larger sort distance first, then by name
        return (this.mSortDistance < another.mSortDistance ? 1 : (this.mSortDistance > another.mSortDistance ? -1 : this.mName.compareTo(another.mName)));
    }

    /**
     * The list keeps the XML order; sort it to get the order compareTo defines.
     */
    public static List<Target> findCurrent(double latitude, double longitude)
    {
        String xml = nativeFindCurrent(latitude, longitude);

        return parseXml(xml);
    }

    private static List<Target> parseXml(String xml)
    {
        List<Target> result = null;

        try
        {
            // Handler
            XmlHandler handler = new XmlHandler();

            // Setup xml parser
            SAXParserFactory factory = SAXParserFactory.newInstance();
            SAXParser parser = factory.newSAXParser();
            XMLReader reader = parser.getXMLReader();
            reader.setContentHandler(handler);
            reader.parse(new InputSource(new StringReader(xml)));

            // Result
            result = handler.getResult();
        }
        catch (Exception e)
        {
            L.i(e.getMessage());
        }

        return result;
    }

    private static class XmlHandler
            extends DefaultHandler
    {
        // ** MEMBER VARIABLES **
        private List<Target> mResult;
        private Target mCurrent;
        private String mNode;
        private String mCharacters;

        // ** ACCESSORS **
        public List<Target> getResult() { return mResult; }

        // ** INTERFACE **
        @Override
        public void startElement(String uri, String localName, String qName, Attributes attributes)
                throws SAXException
        {
            super.startElement(uri, localName, qName, attributes);

            // Each target is added to the list as soon as it opens, so the following fields fill
            // mCurrent.
            if (localName.equals("targets")) mResult = new ArrayList<Target>();
            else if (localName.equals("target"))
            {
                mCurrent = new Target();
                mResult.add(mCurrent);
            }
            else mNode = localName;
            mCharacters = null;
        }

        @Override
        public void endElement(String uri, String localName, String qName)
                throws SAXException
        {
            super.endElement(uri, localName, qName);

            if (mCharacters != null)
            {
                // Names pass through Core.T, including the "Center" placeholder written for a hole
                // without a centre.
                if (mNode.equals("name")) mCurrent.mName = Core.T(mCharacters);
                else if (mNode.equals("distance")) mCurrent.mDistance = Double.parseDouble(mCharacters);
                else if (mNode.equals("unit")) mCurrent.mUnit = mCharacters;
                else if (mNode.equals("type")) mCurrent.mType = Integer.parseInt(mCharacters);
                else if (mNode.equals("showDistance")) mCurrent.mShowDistance = Integer.parseInt(mCharacters) != 0;
                else if (mNode.equals("sortDistance")) mCurrent.mSortDistance = Double.parseDouble(mCharacters);
            }
            mNode = "";
        }

        @Override
        public void characters(char[] ch, int start, int length)
                throws SAXException
        {
            if (mNode != null)
                mCharacters = (mCharacters == null ? "" : mCharacters) + new String(ch, start, length);
        }
    }

    // ** NATIVE **
    /** A target this far or farther, in the user's unit, is too far to show its distance. */
    private static final double TOO_FAR = 1000;

    /**
     * The current hole's targets measured from this position in the user's unit, the centre of
     * the green first (the hole has one; unmapped, it shows no distance), then the others in
     * document order. A target shows its distance unless it is too far or passed: the position is
     * nearer the centre than the target is. sortDistance is the distance, negated when hidden, so
     * that the shown targets come farthest first and the hidden ones after them.
     */
    private static String nativeFindCurrent(double latitude, double longitude)
    {
        // Distance type 1 gives "meters"; any other value gives "yards".
        String unit = Settings.find().getDistanceType() == 1 ? "meters" : "yards";
        StringBuilder xml = new StringBuilder("<targets>");
        // Remains null until the first row, which serves as the reference point for deciding which
        // targets are passed.
        double[] centre = null;
        double toCentre = 0;
        // t.type <> 1 is 0 for type 1, so a type-1 row sorts ahead of all the others, which then
        // follow by position.
        try (Cursor cursor = DatabaseHelper.getDB().rawQuery("select t.type, t.name, t.latitude, t.longitude from current_hole c"
                + " join target t on t.course_id = c.course_id and t.hole_number = c.hole_number order by t.type <> 1, t.position", null))
        {
            while (cursor.moveToNext())
            {
                int type = cursor.getInt(0);
                double targetLatitude = cursor.getDouble(2);
                double targetLongitude = cursor.getDouble(3);
                double distance = Round.measureDistance(latitude, longitude, targetLatitude, targetLongitude);
                if (centre == null)
                {
                    // When the first row is not type 1, the hole has no centre: a hidden Center
                    // with distance 0 is written, and the first target's own location is used as
                    // the reference instead.
                    if (type != 1) appendTarget(xml, "Center", 0, unit, 1, false);
                    centre = new double[] { targetLatitude, targetLongitude };
                    toCentre = distance;
                }
                // Type-1 rows are never passed. For example, 150 from the centre with a bunker 200
                // beyond it means the bunker is passed and hidden; a bunker 100 from the centre
                // stays shown.
                boolean passed = type != 1 && toCentre < Round.measureDistance(centre[0], centre[1], targetLatitude, targetLongitude);
                // A target is shown only if it is not passed and is under TOO_FAR, e.g. 999.9 is
                // shown and 1000 is hidden.
                appendTarget(xml, cursor.getString(1), distance, unit, type, !passed && distance < TOO_FAR);
            }
        }
        // A hole with no targets at all still gets a single hidden Center.
        if (centre == null) appendTarget(xml, "Center", 0, unit, 1, false);
        return xml.append("</targets>").toString();
    }

    private static void appendTarget(StringBuilder xml, String name, double distance, String unit, int type, boolean show)
    {
        // Only the name is encoded. For example, a shown target at 150 gets sortDistance 150 and a
        // hidden one at 1200 gets -1200, so every hidden target sorts after the shown ones,
        // nearest hidden first.
        xml.append("<target><name>").append(XmlUtility.encode(name)).append("</name><distance>").append(distance)
                .append("</distance><unit>").append(unit).append("</unit><type>").append(type).append("</type><showDistance>")
                .append(show ? 1 : 0).append("</showDistance><sortDistance>").append(show ? distance : -distance)
                .append("</sortDistance></target>");
    }
}
