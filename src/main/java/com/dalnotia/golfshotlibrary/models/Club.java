/*
 * Reads club rows from the local database and writes back their active flag. Each finder runs a
 * select through DatabaseHelper.queryXml, which returns the rows as one XML string. parseXml turns
 * that string into Club objects with a SAX parse driven by XmlHandler, which sets their private
 * fields directly. save writes back only the active flag.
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

public class Club {

    private int mId;
    private String mType = "";
    private String mFullClass;
    private String mShortClass;
    private boolean mIsActive;

    public int getId() {
        return mId;
    }

    public String getType() {
        return mType;
    }

    public String getFullClass() {
        return mFullClass;
    }

    public String getShortClass() {
        return mShortClass;
    }

    public boolean getIsActive() {
        return mIsActive;
    }

    public void setIsActive(boolean value) {
        mIsActive = value;
    }
    
    public String getShortName() {
        // An empty type leaves the short class alone; otherwise the two are joined by one space,
        // so type "X" and short class "Y" give "X Y". getFullName below follows the same rule with
        // the full class.
        return (mType.equals("") ? mShortClass : mType + " " + mShortClass);
    }
    
    public String getFullName() {
        return (mType.equals("") ? mFullClass : mType + " " + mFullClass);
    }

    /**
     * Linear scan that returns the position of the first club with this id, or -1 when none has
     * it; with ids [-1, 3, 7] and id 7 it returns 2.
     */
    public static int indexOfValue(List<Club> clubs, int id) {
        for (int i = 0; i < clubs.size(); i++)
            if (id == clubs.get(i).getId())
                return i;
        return -1;
    }

    @Override
    public String toString() {
        // The id -1 entry that findAll(true) adds renders as an empty string; every other club
        // renders as its full name.
        return ((mId == -1) ? "" : getFullName());
    }

    public void save() {
        // Only is_active is written, for the row with this id.
        nativeSave(mId, mIsActive);
    }

    // ------ static methods ------

    public static List<Club> findAll(boolean insertEmpty) {
        String xml = nativeFindAll(insertEmpty);
        return parseXml(xml);
    }

    public static List<Club> findActive() {
        String xml = nativeFindActive();
        return parseXml(xml);
    }

    public static Club findById(int clubId) {
        String xml = nativeFindById(clubId);
        List<Club> clubs = parseXml(xml);
        return (clubs.size() > 0 ? clubs.get(0) : null);
    }
    // ------ non public methods ------

    private static void nativeSave(
            int v_id,
            boolean v_isActive) {
        // The flag is stored as 1 or 0, which the handler reads back as true for any non-zero
        // value.
        DatabaseHelper.getDB().execSQL("update club set is_active = ? where id = ?",
                new Object[]{v_isActive ? 1 : 0, v_id});
    }

    /**
     * The aliases are the element names XmlHandler.endElement looks for, so a renamed alias leaves
     * that field at its default.
     */
    private static final String SELECT = "select id, type, full_class as fullClass, short_class as shortClass,"
            + " is_active as isActive from club";

    /**
     * Every club in id order; insertEmpty puts the empty choice, id -1, first.
     */
    private static String nativeFindAll(boolean v_insertEmpty) {
        String xml = DatabaseHelper.queryXml("clubs", "club", SELECT + " order by id");
        // With insertEmpty set, a club element holding only id -1 is spliced in right after the
        // root start tag, so it parses as the first club with every other field at its default;
        // nothing is inserted unless the text holds a literal <clubs> tag.
        return v_insertEmpty ? xml.replaceFirst("<clubs>", "<clubs><club><id>-1</id></club>") : xml;
    }

    private static String nativeFindActive() {
        return DatabaseHelper.queryXml("clubs", "club", SELECT + " where is_active = 1 order by id");
    }

    private static String nativeFindById(
            int v_clubId) {
        return DatabaseHelper.queryXml("clubs", "club", SELECT + " where id = ?", Integer.toString(v_clubId));
    }

    private static List<Club> parseXml(String xml) {
        List<Club> result;
        try {
            XmlHandler handler = new XmlHandler();
            SAXParserFactory factory = SAXParserFactory.newInstance();
            SAXParser parser = factory.newSAXParser();
            XMLReader reader = parser.getXMLReader();
            reader.setContentHandler(handler);
            reader.parse(new InputSource(new StringReader(xml)));
            result = handler.getResult();
        } catch (Exception e) {
            // Any failure, such as malformed XML or a non-numeric id, is logged and yields null
            // rather than an empty list.
            L.i(e.getMessage());
            result = null;
        }
        return result;
    }

    private static class XmlHandler extends DefaultHandler {

        private List<Club> mResult;
        private String mNode;
        private String mCharacters;
        private Club mCurrent;

        public List<Club> getResult() {
            return mResult;
        }

        @Override
        public void startElement(
                String uri,
                String name,
                String qName,
                Attributes atts)
                throws SAXException {
            super.startElement(uri, name, qName, atts);
            // The root element starts a new list and each club element a new Club; any other
            // element is taken as a field name, whose text endElement then stores in the current
            // club.
            if (name.equals("clubs")) {
                mResult = new ArrayList<Club>();
            } else if (name.equals("club")) {
                mCurrent = new Club();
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
                throws SAXException {
            super.endElement(uri, name, qName);
            if (mCharacters != null) {
                if (mNode.equals("id"))
                    mCurrent.mId = Integer.parseInt(mCharacters);
                else if (mNode.equals("type"))
                    mCurrent.mType = mCharacters;
                else if (mNode.equals("fullClass"))
                    mCurrent.mFullClass = mCharacters;
                else if (mNode.equals("shortClass"))
                    mCurrent.mShortClass = mCharacters;
                else if (mNode.equals("isActive"))
                    mCurrent.mIsActive = (Integer.parseInt(mCharacters) != 0);
            }
            mNode = "";
        }

        @Override
        public void characters(
                char[] ch,
                int start,
                int length)
                throws SAXException {
            if (mNode != null)
                mCharacters = (mCharacters == null ? "" : mCharacters) + new String(ch, start, length);
        }
    }
}
