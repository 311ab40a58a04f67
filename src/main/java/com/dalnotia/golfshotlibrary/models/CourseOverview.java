/*
 * Lists the courses stored for one facility, given as name, country, state and city.
 * findByFacility runs a select through DatabaseHelper.queryXml. parseXml reads the returned XML
 * string with a SAX parse driven by XmlHandler, which fills each CourseOverview's fields in turn.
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

public class CourseOverview {

    private String mId;
    private String mName;
    private int mHoleCount;

    public String getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public int getHoleCount() {
        return mHoleCount;
    }

    public static List<CourseOverview> findByFacility(
            String v_id,
            String v_country,
            String v_state,
            String v_city) {
        String xml = nativeFindByFacility(v_id, v_country, v_state, v_city);
        return parseXml(xml);
    }

    /**
     * The stored courses of the facility (v_id is its name), by name.
     */
    private static String nativeFindByFacility(
            String v_id,
            String v_country,
            String v_state,
            String v_city) {
        // The four arguments bind to the placeholders in order and all four must match exactly, so
        // a facility name shared by two cities yields only the courses of the city given. The
        // aliases name and holeCount are the element names the handler reads.
        return DatabaseHelper.queryXml("courses", "courseOverview",
                "select id, course_name as name, hole_count as holeCount from course"
                        + " where facility_name = ? and country = ? and state = ? and city = ? order by course_name",
                v_id, v_country, v_state, v_city);
    }

    private static List<CourseOverview> parseXml(String xml) {
        List<CourseOverview> result;
        try {
            XmlHandler handler = new XmlHandler();
            SAXParserFactory factory = SAXParserFactory.newInstance();
            SAXParser parser = factory.newSAXParser();
            XMLReader reader = parser.getXMLReader();
            reader.setContentHandler(handler);
            reader.parse(new InputSource(new StringReader(xml)));
            result = handler.getResult();
        } catch (Exception e) {
            // A parse failure, or a holeCount that is not a whole number, is logged and gives null
            // instead of a list.
            L.i(e.getMessage());
            result = null;
        }
        return result;
    }

    private static class XmlHandler extends DefaultHandler {

        private List<CourseOverview> mResult;
        private String mNode;
        private String mCharacters;
        private CourseOverview mCurrent;

        public List<CourseOverview> getResult() {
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
            if (name.equals("courses")) {
                mResult = new ArrayList<CourseOverview>();
            } else if (name.equals("courseOverview")) {
                // Each courseOverview element starts a new object, which is added to the list at
                // once and filled as its child elements end.
                mCurrent = new CourseOverview();
                mResult.add(mCurrent);
            } else
                mNode = name;
            // Clearing the buffer here keeps whitespace between elements out of the next field's
            // text.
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
                    mCurrent.mId = mCharacters;
                else if (mNode.equals("name"))
                    mCurrent.mName = mCharacters;
                else if (mNode.equals("holeCount"))
                    mCurrent.mHoleCount = Integer.parseInt(mCharacters);
            }
            // Resetting the node name means text after a field element matches no field until the
            // next one starts.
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
