/*
 * Reads a parent region's child regions from the database and writes a region's sync flag back.
 * findRegions passes the XML text from nativeFindRegions to parseXml, whose XmlHandler fills one
 * Region per region element, in the query's name order; compareTo offers a second order. setSync
 * changes only the stored row, so a loaded Region keeps its old flag until setIsSynced is called
 * on it or the list is read again.
 */
package com.dalnotia.golfshotlibrary.models;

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

public class Region implements Comparable<Region> {
    /**
     * Parse state across callbacks: mNode names the leaf being read, mCharacters holds its text so
     * far and mCurrent is the Region it fills.
     */
    private static class XmlHandler extends DefaultHandler {
        private String mCharacters;
        private Region mCurrent;
        private String mNode;
        private List<Region> mResult;

        public List<Region> getResult() {
            return mResult;
        }

        @Override
        public void startElement(final String uri, final String localName,
                final String qName, final Attributes attributes)
                throws SAXException {
            super.startElement(uri, localName, qName, attributes);
            if (localName.equals("regions")) {
                mResult = new ArrayList<Region>();
            } else if (localName.equals("region")) {
                mCurrent = new Region();
                mResult.add(mCurrent);
            } else {
                mNode = localName;
            }

            // Text is reset at every start tag, so whitespace between tags never leaks into the
            // next leaf's value.
            mCharacters = null;
        }

        @Override
        public void endElement(final String uri, final String localName,
                final String qName) throws SAXException {
            super.endElement(uri, localName, qName);
            // An empty leaf such as an empty name element leaves mCharacters null and the field at
            // its default; flags go through != 0, so 2 counts as true as well as 1.
            if (mCharacters != null) {
                if (mNode.equals("id")) {
                    mCurrent.mId = Integer.parseInt(mCharacters);
                } else if (mNode.equals("name")) {
                    mCurrent.mName = mCharacters;
                } else if (mNode.equals("hasSubRegions")) {
                    mCurrent.mHasSubRegions = Integer.parseInt(mCharacters) != 0;
                } else if (mNode.equals("isSynced")) {
                    mCurrent.mIsSynced = Integer.parseInt(mCharacters) != 0;
                } else if (mNode.equals("code")) {
                    mCurrent.mCode = mCharacters;
                }
            }

            mNode = "";
        }

        @Override
        public void characters(final char[] ch, final int start,
                final int length) throws SAXException {
            // Text may arrive over several calls, hence the appending; before the first leaf mNode
            // is null and text is dropped.
            if (mNode != null) {
                mCharacters = (mCharacters == null ? "" : mCharacters)
                        + new String(ch, start, length);
            }
        }
    }

    public int getId() {
        return mId;
    }

    private int mId;
    private String mName;
    private boolean mHasSubRegions;
    private boolean mIsSynced;
    private String mCode;

    public String getName() {
        return mName;
    }

    public boolean getHasSubRegions() {
        return mHasSubRegions;
    }

    public boolean getIsSynced() {
        return mIsSynced;
    }

    public String getCode() {
        return mCode;
    }

    public Region(int id, String name, String code) {
        mId = id;
        mName = name;
        mCode = code;
    }

    public Region() {
    }

    @Override
    public String toString() {
        return mName;
    }

    public int compareTo(Region another) {
        // Regions with sub-regions sort first; within each group names compare case-sensitively by
        // String.compareTo, so Texas with sub-regions precedes Alaska without.
        return mHasSubRegions && !another.mHasSubRegions ? -1
                : !mHasSubRegions && another.mHasSubRegions ? 1 : mName
                        .compareTo(another.mName);
    }

    /**
     * Matches on code, not name or id; returns the first match's index when codes repeat, or -1
     * when none matches or the list is empty.
     */
    public static int indexOfValue(List<Region> list, String value) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).mCode.equals(value)) {
                return i;
            }
        }

        return -1;
    }

    public static List<Region> findRegions(int parentRegionId) {
        String xml = nativeFindRegions(parentRegionId);
        return parseXml(xml);
    }

    public static void setSync(int id, boolean sync) {
        nativeSetSync(id, sync);
    }

    /**
     * Any exception, such as malformed XML or a non-numeric id, is logged and yields null, so
     * callers must handle null besides an empty list.
     */
    private static List<Region> parseXml(String xml) {
        List<Region> result;
        try {
            XmlHandler xmlHandler = new XmlHandler();
            SAXParser saxParser = SAXParserFactory.newInstance().newSAXParser();
            XMLReader xmlReader = saxParser.getXMLReader();
            xmlReader.setContentHandler(xmlHandler);
            xmlReader.parse(new InputSource(new StringReader(xml)));
            result = xmlHandler.getResult();
        } catch (Exception ex) {
            L.i(ex.getMessage());
            result = null;
        }

        return result;
    }

    /**
     * The regions under a parent, by name; parent 0 gives the countries.
     */
    private static String nativeFindRegions(int parentRegionId) {
        // hasSubRegions is 1 when some region names this one as its parent, else 0; the aliases
        // match the element names XmlHandler reads.
        return DatabaseHelper.queryXml("regions", "region",
                "select id, name, code, exists (select 1 from region s where s.parent_id = r.id) as hasSubRegions,"
                        + " sync as isSynced from region r where parent_id = ? order by name",
                Integer.toString(parentRegionId));
    }

    private static void nativeSetSync(int id, boolean sync) {
        DatabaseHelper.getDB().execSQL("update region set sync = ? where id = ?", new Object[] { sync ? 1 : 0, id });
    }

    public void setIsSynced(boolean isSynced) {
        mIsSynced = isSynced;
    }
}
