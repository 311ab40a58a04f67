/*
 * Loads the distance choices, each an id and a display name, from the local database. findAll runs
 * a select ordered by id through DatabaseHelper.queryXml. parseXml reads the returned XML with a
 * SAX parse driven by XmlHandler, which passes each name through Core.T before keeping it.
 */
package com.dalnotia.golfshotlibrary.models;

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

public class Distance {

    private int mId;
    private String mName;

    public int getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    /**
     * Position of the first distance with this id in the list, or -1 when there is none; ids [1,
     * 2, 3] and id 3 give 2.
     */
    public static int indexOfValue(List<Distance> distances, int id) {
        for (int i = 0; i < distances.size(); i++)
            if (id == distances.get(i).getId())
                return i;
        return -1;
    }

    @Override
    public String toString() {
        // Shows the name as kept after Core.T, or null when the row gave no name text.
        return mName;
    }

    // ------ static methods ------

    public static List<Distance> findAll() {
        String xml = nativeFindAll();
        return parseXml(xml);
    }

    // ------ non public methods ------

    private static String nativeFindAll() {
        return DatabaseHelper.queryXml("distances", "distance", "select id, name from distance order by id");
    }

    private static List<Distance> parseXml(String xml) {
        List<Distance> result;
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
            // Errors while parsing, including a non-numeric id, are logged and give null, not an
            // empty list.
            result = null;
        }
        return result;
    }

    private static class XmlHandler extends DefaultHandler {

        private List<Distance> mResult;
        private String mNode;
        private String mCharacters;
        private Distance mCurrent;

        public List<Distance> getResult() {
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
            if (name.equals("distances")) {
                mResult = new ArrayList<Distance>();
            } else if (name.equals("distance")) {
                // A new Distance is added to the list as soon as its element starts, then filled
                // field by field as the child elements end.
                mCurrent = new Distance();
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
            // An element that held no text leaves its field at the default, 0 for id and null for
            // name.
            if (mCharacters != null) {
                if (mNode.equals("id"))
                    mCurrent.mId = Integer.parseInt(mCharacters);
                else if (mNode.equals("name"))
                    mCurrent.mName = Core.T(mCharacters);
            }
            mNode = "";
        }

        @Override
        public void characters(
                char[] ch,
                int start,
                int length)
                throws SAXException {
            // Chunks of text for one element are joined, since a parser may split it.
            if (mNode != null)
                mCharacters = (mCharacters == null ? "" : mCharacters) + new String(ch, start, length);
        }
    }
}
