/*
 * Builds the list of saved rounds shown as overviews: nativeFind reads each complete, undeleted
 * round with its front course's facility, writes it with its day and score into an XML string, and
 * parseXml turns that string back into RoundOverview objects with a SAX handler. find runs
 * quickFind, nativeQuickFind and nativeFind in turn and then parses. A parse failure gives null
 * instead of a list; no saved rounds give an empty list.
 */
package com.dalnotia.golfshotlibrary.models;

import android.database.Cursor;

import com.dalnotia.golfshotlibrary.utility.Constants;
import com.dalnotia.golfshotlibrary.utility.DatabaseHelper;
import com.dalnotia.golfshotlibrary.utility.L;

import java.io.StringReader;
import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class RoundOverview {
    /**
     * Works as Region's handler does: a roundOverview element starts a new entry and each leaf's
     * text lands in the field named after it.
     */
    private static class XmlHandler extends DefaultHandler {
        private String mCharacters;
        private RoundOverview mCurrent;
        private String mNode;
        private List<RoundOverview> mResult;

        public List<RoundOverview> getResult() {
            return mResult;
        }

        @Override
        public void startElement(final String uri, final String localName,
                final String qName, final Attributes attributes)
                throws SAXException {
            super.startElement(uri, localName, qName, attributes);
            if (localName.equals("roundOverviewList")) {
                mResult = new ArrayList<RoundOverview>();
            } else if (localName.equals("roundOverview")) {
                mCurrent = new RoundOverview();
                mResult.add(mCurrent);
            } else {
                mNode = localName;
            }

            mCharacters = null;
        }

        @Override
        public void endElement(final String uri, final String localName,
                final String qName) throws SAXException {
            super.endElement(uri, localName, qName);
            if (mCharacters != null) {
                if (mNode.equals("id")) {
                    mCurrent.mId = mCharacters;
                } else if (mNode.equals("facilityName")) {
                    mCurrent.mFacilityName = mCharacters;
                } else if (mNode.equals("date")) {
                    // Date.valueOf needs yyyy-[m]m-[d]d, the form Date.toString writes in
                    // nativeFind, so the day round-trips; other text throws and parseXml returns
                    // null.
                    mCurrent.mDate = Date.valueOf(mCharacters);
                } else if (mNode.equals("score")) {
                    mCurrent.mScore = Integer.parseInt(mCharacters);
                }
            }

            mNode = "";
        }

        @Override
        public void characters(final char[] ch, final int start,
                final int length) throws SAXException {
            if (mNode != null) {
                mCharacters = (mCharacters == null ? "" : mCharacters)
                        + new String(ch, start, length);
            }
        }
    }

    public String getId() {
        return mId;
    }

    public String getFacilityName() {
        return mFacilityName;
    }

    public Date getDate() {
        return mDate;
    }

    public int getScore() {
        return mScore;
    }

    private String mId;
    private String mFacilityName;
    private Date mDate;
    private int mScore;
    /**
     * Only setFakeOverview sets this; every parsed overview has false.
     */
    private boolean mFakeOverview = false;

    public void setFakeOverview() {
        mFakeOverview = true;
    }

    public boolean getFakeOverview() {
        return mFakeOverview;
    }

    /**
     * Each call rebuilds the whole list from the database, including one scorecard per round.
     */
    public static List<RoundOverview> find() {
        String xml = quickFind();
        return parseXml(xml);
    }

    private static String xmlEncode(String value) {
        return value.replace("&", "&amp;").replace("'", "&apos;")
                .replace("\"", "&quot;").replace("<", "&lt;")
                .replace(">", "&gt;");
    }

    private static String quickFind() {
        return nativeQuickFind(Constants.DB_PATH);
    }

    private static List<RoundOverview> parseXml(String xml) {
        List<RoundOverview> result;
        try {
            XmlHandler xmlHandler = new XmlHandler();
            SAXParser saxParser = SAXParserFactory.newInstance().newSAXParser();
            XMLReader xmlReader = saxParser.getXMLReader();
            xmlReader.setContentHandler(xmlHandler);
            xmlReader.parse(new InputSource(new StringReader(xml)));
            // Stays null when the text lacks a roundOverviewList element; an empty one gives an
            // empty list.
            result = xmlHandler.getResult();
        } catch (Exception ex) {
            L.i("Failed to load RoundOverview.", ex);
            result = null;
        }

        return result;
    }

    /**
     * The saved rounds (complete and not deleted), newest first: id, the front course's facility,
     * the day played (yyyy-mm-dd, local time) and the user's gross score as the round's scorecard
     * counts it.
     */
    private static String nativeFind() {
        StringBuilder xml = new StringBuilder("<roundOverviewList>");
        // The inner join drops rounds whose front course row is missing.
        try (Cursor c = DatabaseHelper.getDB().rawQuery("select r.id, c.facility_name, r.start_date from round r"
                + " join course c on c.id = r.front_course_id where r.state = ? and r.deleted = 0 order by r.start_date desc",
                new String[] { "complete" })) {
            while (c.moveToNext()) {
                // A full scorecard is built per row, so listing cost grows with the number of
                // saved rounds and their players and holes.
                Scorecard card = Scorecard.build(c.getString(0));
                // start_date holds seconds, so it is scaled to milliseconds, e.g. 90.5 gives
                // 90500; the score is the total gross of the first scorecard line, the player at
                // position 0.
                xml.append("<roundOverview>").append(Settings.element("id", c.getString(0)))
                        .append(Settings.element("facilityName", c.getString(1)))
                        .append(Settings.element("date", new Date((long) (c.getDouble(2) * 1000)).toString()))
                        .append(Settings.element("score", Integer.toString(card.getScorecardItems()[0].getTotal().getGrossScore())))
                        .append("</roundOverview>");
            }
        }
        // The closing tag is added even with no rows, giving an empty list element rather than no
        // root.
        return xml.append("</roundOverviewList>").toString();
    }

    /** dbPath is Constants.DB_PATH, the database that DatabaseHelper opens. */
    private static String nativeQuickFind(String dbPath) {
        return nativeFind();
    }
}
