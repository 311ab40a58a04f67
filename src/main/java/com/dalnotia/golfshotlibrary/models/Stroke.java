package com.dalnotia.golfshotlibrary.models;

import com.dalnotia.golfshotlibrary.interop.Core;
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
    private String mName = "";
    private boolean mShowValue;

    // ** ACCESSORS **

    public int getValue() { return mValue; }

    public String getName() { return mName; }

    public boolean getShowValue() { return mShowValue; }

    /**
     * Returns the index of the first stroke whose value matches, or -1 when none does, which
     * includes an empty list.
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
            // On failure the caller gets null, not an empty list.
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

            // A stroke element before strokes meets a null list. A value, name or showValue
            // element before any stroke meets a null mCurrent. Either case throws, and the parse
            // yields null.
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
                // Only name passes through Core.T. Value and showValue are parsed as integers,
                // with a nonzero showValue meaning true. A stroke with no name element keeps the
                // empty-string default.
                if (mNode.equals("value")) mCurrent.mValue = Integer.parseInt(mCharacters);
                else if (mNode.equals("name")) mCurrent.mName = Core.T(mCharacters);
                else if (mNode.equals("showValue")) mCurrent.mShowValue = Integer.parseInt(mCharacters) != 0;
            }
            // Set to empty rather than null, because mCharacters is not cleared here and the
            // parent's closing tag still compares a name.
            mNode = "";
        }

        @Override
        public void characters(char[] ch, int start, int length)
                throws SAXException
        {
            // Text can arrive in several chunks, so it is appended. Until the first field element
            // mNode is null, and text before it is dropped.
            if (mNode != null)
                mCharacters = (mCharacters == null ? "" : mCharacters) + new String(ch, start, length);
        }
    }

    // ** NATIVE **

    private static native String nativeFindPossibleScores(int playerIndex);
    private static native String nativeFindPossiblePutts(int playerIndex);
    private static native String nativeFindPossibleSandShots(int playerIndex);
    private static native String nativeFindPossiblePenaltyShots(int playerIndex);
}
