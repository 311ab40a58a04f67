/*
 * Lists the current round's players for display: nativeFindAll has DatabaseHelper.queryXml return
 * them as XML and parseXml reads that back with a SAX handler into RoundPlayer objects. Each one's
 * index is its round_player position, the value Round.removePlayer takes; since removal moves
 * later players up one, a list read before a removal holds stale indexes and should be read again.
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

public class RoundPlayer {
    public int getIndex() {
        return mIndex;
    }

    public boolean getCanBeRemoved() {
        return mCanBeRemoved;
    }

    public String getName() {
        return mName;
    }

    private int mIndex;
    private boolean mCanBeRemoved;
    private String mName;

    public static List<RoundPlayer> findAll() {
        String xml = nativeFindAll();
        return parseXml(xml);
    }

    /**
     * Any parse error is logged and gives null, as does text without a roundPlayers element.
     */
    private static List<RoundPlayer> parseXml(String xml) {
        List<RoundPlayer> result;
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
     * The current round's players in list order, index 0..n-1 with the user first; all but the
     * user can be removed.
     */
    private static String nativeFindAll() {
        // index is quoted because it is an SQL keyword; canBeMoved is 1 for every position above
        // 0, and the handler stores it in mCanBeRemoved.
        return DatabaseHelper.queryXml("roundPlayers", "roundPlayer",
                "select rp.position as \"index\", p.display_name as name, rp.position > 0 as canBeMoved"
                        + " from round r join round_player rp on rp.round_id = r.id join player p on p.id = rp.player_id"
                        + " where r.is_current = 1 order by rp.position");
    }

    /**
     * Same parse scheme as Region's handler, reading index, name and canBeMoved from each
     * roundPlayer element.
     */
    private static class XmlHandler extends DefaultHandler {
        private String mCharacters;
        private RoundPlayer mCurrent;
        private String mNode;
        private List<RoundPlayer> mResult;

        public List<RoundPlayer> getResult() {
            return mResult;
        }

        @Override
        public void startElement(final String uri, final String localName,
                final String qName, final Attributes attributes)
                throws SAXException {
            super.startElement(uri, localName, qName, attributes);
            if (localName.equals("roundPlayers")) {
                mResult = new ArrayList<RoundPlayer>();
            } else if (localName.equals("roundPlayer")) {
                mCurrent = new RoundPlayer();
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
            // A leaf with no text leaves its field at the default: index 0, not removable, null
            // name.
            if (mCharacters != null) {
                if (mNode.equals("index")) {
                    mCurrent.mIndex = Integer.parseInt(mCharacters);
                } else if (mNode.equals("canBeMoved")) {
                    // Any non-zero number counts as removable, so the 1 the query gives is true
                    // and 0 false.
                    mCurrent.mCanBeRemoved = Integer.parseInt(mCharacters) != 0;
                } else if (mNode.equals("name")) {
                    mCurrent.mName = mCharacters;
                }
            }

            // Set to an empty string so the closing roundPlayer tag, after any whitespace
            // collected, matches no field.
            mNode = "";
        }

        @Override
        public void characters(final char[] ch, final int start,
                final int length) throws SAXException {
            if (mNode != null) {
                // Text may arrive in several calls, so it is appended; before the first leaf,
                // mNode is null and text is dropped.
                mCharacters = (mCharacters == null ? "" : mCharacters)
                        + new String(ch, start, length);
            }
        }
    }
}
