/*
 * Lists the regions chosen for syncing as country and state pairs. nativeFind reads each region
 * marked for sync from the region table with its parent's code. The handler first places code in
 * state and parentCode in country. getResult then moves a parentless region's code into country,
 * leaving state empty. refreshLastModified fills one region's modified value from the newest
 * modified date among its stored courses.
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

/**
 * <p>SyncRegion
 * <p>An item in the list of regions the user can limit syncing to.
 */
public class SyncRegion
{
    // ** MEMBER VARIABLES **
    public String country = null;
    public String state = null;
    public double modified = 0;
    /**
     * Not set anywhere in this class; it stays false after find.
     */
    public boolean downloadedList = false;

    // ** INTERFACE **
    public static List<SyncRegion> find()
    {
        String xml = nativeFind();

        return parseXml(xml);
    }

    public void refreshLastModified()
    {
        // Changes only this object; nothing is written to the database.
        modified = nativeRefreshLastModified(country, state);
    }

    /**
     * Gives null instead of throwing when the XML cannot be parsed.
     */
    private static List<SyncRegion> parseXml(String xml)
    {
        List<SyncRegion> result = null;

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
        private List<SyncRegion> mResult = null;
        private SyncRegion mCurrent = null;
        private String mNode = null;
        private String mCharacters = null;

        // ** ACCESSORS **
        public List<SyncRegion> getResult()
        {
            // Top-level regions have no parent code; their code is the country
            for (SyncRegion i : mResult)
            {
                // For example, code "AU" with no parent becomes country "AU" and state "", while
                // code "NSW" under parent "AU" stays country "AU" and state "NSW".
                if (i.country == null || i.country.length() == 0)
                {
                    i.country = i.state;
                    i.state = "";
                }
            }
            return mResult;
        }

        // ** INTERFACE **
        @Override
        public void startElement(String uri, String localName, String qName, Attributes attributes)
                throws SAXException
        {
            super.startElement(uri, localName, qName, attributes);

            // Each region is added to the list as soon as it opens, so the code and parentCode
            // elements that follow fill mCurrent.
            if (localName.equals("regions")) mResult = new ArrayList<SyncRegion>();
            else if (localName.equals("region"))
            {
                mCurrent = new SyncRegion();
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
                // A region without a parentCode element, or with an empty one, leaves country null
                // or empty for getResult to resolve.
                if (mNode.equals("code")) mCurrent.state = mCharacters;
                else if (mNode.equals("parentCode")) mCurrent.country = mCharacters;
            }
            // Set to empty rather than null, so stray text matches no field; the next start
            // element clears it.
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
    /**
     * The regions kept in sync: a state with its country's code as parentCode, a country alone.
     */
    private static String nativeFind()
    {
        // The root and row names match the "regions" and "region" elements the handler looks for;
        // a left join keeps top-level regions whose parent is null.
        return DatabaseHelper.queryXml("regions", "region",
                "select r.code as code, p.code as parentCode from region r left join region p on p.id = r.parent_id"
                        + " where r.sync = 1");
    }

    /**
     * The newest modified date of the region's stored courses, in seconds, or 0. An empty state
     * stands for the whole country; a missing value counts as empty.
     */
    private static double nativeRefreshLastModified(String country, String state)
    {
        // The state is bound twice: once for the empty test that selects the whole country, and
        // once for the exact match.
        String s = state == null ? "" : state;
        try (Cursor cursor = DatabaseHelper.getDB().rawQuery(
                "select coalesce(max(modified), 0) from course where country = ? and (? = '' or state = ?)",
                new String[] { country == null ? "" : country, s, s }))
        {
            // coalesce makes the value 0 when the region has no courses.
            return cursor.moveToFirst() ? cursor.getDouble(0) : 0;
        }
    }
}
