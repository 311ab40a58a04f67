/*
 * Builds the lists of values a player can choose for a hole's score, putts, sand shots and penalty
 * shots. Each finder reads the current hole's par and the player's stored strokes and putts, then
 * writes the choices as XML items with a value, an optional name key and a showValue flag.
 * parseXml turns those items into Stroke objects, passing names through Core.T. The score list
 * also depends on Settings.find, which decides whether a picked-up choice is offered.
 */
package com.dalnotia.golfshotlibrary.models;

import android.database.Cursor;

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

/**
 * <p>Stroke
 * <p>A selectable stroke value.
 */
public class Stroke
{
    // ** MEMBER VARIABLES **
    private int mValue;
    /**
     * Starts as empty, so an item without a name element has "" rather than null.
     */
    private String mName = "";
    private boolean mShowValue;

    // ** ACCESSORS **

    public int getValue() { return mValue; }

    public String getName() { return mName; }

    public boolean getShowValue() { return mShowValue; }

    /**
     * Returns the position of the first stroke with this value, or -1 when none has it.
     */
    public static int indexOfValue(List<Stroke> strokes, int value)
    {
        int result = -1;

        for (int i = 0; i < strokes.size(); i++)
        {
            if (value == strokes.get(i).getValue())
            {
                result = i;
                break;
            }
        }

        return result;
    }

    /**
     * Reads the settings row as well as the current hole, since the picked-up choice depends on
     * it.
     */
    public static List<Stroke> findPossibleScores(int playerIndex)
    {
        String xml = nativeFindPossibleScores(playerIndex);

        return parseXml(xml);
    }

    public static List<Stroke> findPossiblePutts(int playerIndex)
    {
        String xml = nativeFindPossiblePutts(playerIndex);

        return parseXml(xml);
    }

    public static List<Stroke> findPossibleSandShots(int playerIndex)
    {
        String xml = nativeFindPossibleSandShots(playerIndex);

        return parseXml(xml);
    }

    public static List<Stroke> findPossiblePenaltyShots(int playerIndex)
    {
        String xml = nativeFindPossiblePenaltyShots(playerIndex);

        return parseXml(xml);
    }

    /**
     * Gives null instead of throwing when the XML cannot be parsed.
     */
    private static List<Stroke> parseXml(String xml)
    {
        List<Stroke> result = null;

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
        private List<Stroke> mResult;
        private Stroke mCurrent;
        private String mNode;
        private String mCharacters;

        // ** ACCESSORS **
        public List<Stroke> getResult() { return mResult; }

        // ** INTERFACE **
        @Override
        public void startElement(String uri, String localName, String qName, Attributes attributes)
                throws SAXException
        {
            super.startElement(uri, localName, qName, attributes);

            // Each stroke is added to the list as soon as it opens, so the following value, name
            // and showValue elements fill mCurrent.
            if (localName.equals("strokes")) mResult = new ArrayList<Stroke>();
            else if (localName.equals("stroke"))
            {
                mCurrent = new Stroke();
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
                // A value or showValue that is not an integer throws here, and parseXml then
                // returns null.
                if (mNode.equals("value")) mCurrent.mValue = Integer.parseInt(mCharacters);
                else if (mNode.equals("name")) mCurrent.mName = Core.T(mCharacters);
                else if (mNode.equals("showValue")) mCurrent.mShowValue = Integer.parseInt(mCharacters) != 0;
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

    /** Names of the scores from 4 under par to 2 over. */
    private static final String[] TO_PAR_NAMES = { "Condor", "Albatross", "Eagle", "Birdie", "Par", "Bogey", "DoubleBogey" };

    /**
     * No score (0), then 1 to three times the current hole's par, each named by its score to par,
     * then picked up when the settings enable it.
     */
    private static String nativeFindPossibleScores(int playerIndex)
    {
        // With no current hole, par is 0, the loop does not run, and the list holds only no-score
        // plus, if enabled, picked up with value 1.
        int par = current(playerIndex)[0];
        StringBuilder xml = new StringBuilder("<strokes>").append(stroke(0, "DidNotPlay", false));
        // For par 4 the values run from 1 to 12: 1 is InOne, 2 to 6 are Eagle, Birdie, Par, Bogey
        // and DoubleBogey (toPar -2 to 2), and 7 to 12 get no name.
        for (int value = 1; value <= 3 * par; value++)
        {
            int toPar = value - par;
            // InOne is checked first, so on a par 5 the value 1 (toPar -4) is InOne, not Condor;
            // value 2 (toPar -3) is Albatross.
            xml.append(stroke(value, value == 1 ? "InOne" : toPar >= -4 && toPar <= 2 ? TO_PAR_NAMES[toPar + 4] : null, true));
        }
        // Picked up takes the value one past the highest score, e.g. 13 on a par 4, and hides its
        // number.
        if (Settings.find().getEnablePickedUp())
            xml.append(stroke(3 * par + 1, "PickedUp", false));
        return xml.append("</strokes>").toString();
    }

    /** 0 up to one less than the player's strokes on the current hole. */
    private static String nativeFindPossiblePutts(int playerIndex)
    {
        int[] score = current(playerIndex);
        // For example, 5 strokes give putts 0 to 4; with no score, numbers(-1) gives 0 alone.
        return numbers(score[1] - 1);
    }

    /** 0 up to the strokes that are neither putts nor the last shot to the green. */
    private static String nativeFindPossibleSandShots(int playerIndex)
    {
        int[] score = current(playerIndex);
        // For example, 6 strokes with 2 putts give 0 to 3.
        return numbers(score[1] - score[2] - 1);
    }

    /** 0 up to the strokes that are neither putts, nor the tee shot, nor the last shot to the green. */
    private static String nativeFindPossiblePenaltyShots(int playerIndex)
    {
        int[] score = current(playerIndex);
        // For example, 6 strokes with 2 putts give 0 to 2.
        return numbers(score[1] - score[2] - 2);
    }

    /** The current hole's par, and the player's strokes and putts there (0 without a score). */
    private static int[] current(int playerIndex)
    {
        // hole_score is left-joined on the player's position, so a hole with no score yet still
        // gives its par with 0 strokes and 0 putts.
        try (Cursor c = DatabaseHelper.getDB().rawQuery("select h.par, coalesce(s.strokes, 0), coalesce(s.putts, 0) from current_hole c"
                + " join hole h on h.course_id = c.course_id and h.number = c.hole_number left join hole_score s"
                + " on s.round_id = c.round_id and s.hole_index = c.hole_index and s.position = ?",
                new String[] { Integer.toString(playerIndex) }))
        {
            // With no current hole row, all three values are 0.
            return c.moveToFirst() ? new int[] { c.getInt(0), c.getInt(1), c.getInt(2) } : new int[3];
        }
    }

    /** The numbers 0 to last (0 alone when last is below it). */
    private static String numbers(int last)
    {
        StringBuilder xml = new StringBuilder("<strokes>");
        // The bound is clamped, so a negative last still gives one item with value 0.
        for (int value = 0; value <= Math.max(last, 0); value++)
            xml.append(stroke(value, null, true));
        return xml.append("</strokes>").toString();
    }

    private static String stroke(int value, String name, boolean showValue)
    {
        // A null name writes no name element, so the parsed Stroke keeps its empty name.
        return "<stroke><value>" + value + "</value>" + (name == null ? "" : "<name>" + name + "</name>")
                + "<showValue>" + (showValue ? 1 : 0) + "</showValue></stroke>";
    }
}
